package com.syvitia.wrapper.sdk.payment.flow.client;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * PaymentClient 状态.
 */

@Retention(RetentionPolicy.SOURCE)
public @interface ClientState {
    //初始化失败，可尝试重新调初始化接口
    int INITIALIZE_FAIL = -1;
    //即没有初始化、也没有开始购买
    int FREE = 1;
    //初始化中
    int INITIALIZING = 2;
    //初始化成功且未购买
    int INITIALIZD = 3;
    //开始购买，但是未完成
    int PURCHASING = 4;
    //购买失败
    int PURCHASE_FAIL = -2;
    //购买成功
    int PURCHASED = 5;

}
