/*
 * String purchase types passed to purchaseFlow, covering one-time products and subscriptions.
 */
package com.syvitia.wrapper.sdk.payment.flow.client;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * With source retention the annotation does not exist at runtime.
 */
@Retention(RetentionPolicy.SOURCE)
/**
 * 支付类型.
 *
 */
public @interface PurchaseFlowType {
    /**
     * 消耗品，Android端消耗品和非消耗品都调用购买一次性
     */
    String INAPP = "inapp";

    /**
     * 订阅，Android端包月订阅的订阅商品
     */
    String SUBS = "subs";

}
