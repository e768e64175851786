/*
 * Result codes for acknowledge-purchase callbacks: 0 means success and -1 means failure.
 */
package com.syvitia.wrapper.sdk.payment.flow.client;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * With source retention the compiler drops the annotation, leaving only the constants.
 */
@Retention(RetentionPolicy.SOURCE)
/**
 * IGGPaymentClientAcknowledgePurchaseListener 响应码.
 */
public @interface AcknowledgeResult {
    int OK = 0;
    int FAIL = -1;
}
