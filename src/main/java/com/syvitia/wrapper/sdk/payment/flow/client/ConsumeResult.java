/*
 * Result codes for consume callbacks, matching the acknowledge codes: 0 means success and -1 means
 * failure.
 */
package com.syvitia.wrapper.sdk.payment.flow.client;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
/**
 * IGGPaymentClientConsumePurchaseListener 响应码.
 */
public @interface ConsumeResult {
    int OK = 0;
    int FAIL = -1;
}
