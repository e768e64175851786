/*
 * Purchase callback codes: 1 means success, and negative values report failure, cancellation, a
 * repeat purchase or another operation still running.
 */
package com.syvitia.wrapper.sdk.payment.flow.client;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
/**
 * IGGPaymentClientPurchasedListener 响应码.
 */
public @interface PurchaseResult {
    //已有其他操作在进行，需要等待
    int ANOTHER_OPERATION_RUNNING_NEED_AWAITING = -4;
    // 取消购买
    int PURCHASE_CANCELED = -3;
    // 商品已经购买过
    int REPEAT_PURCHASE = -2;

    int FAIL = -1;
    /**
     * Success is 1 here, unlike the 0 used by acknowledge and consume results.
     */
    int OK = 1;

}
