/*
 * Purchase limitation kinds, each carrying an integer code from 0 (none) to 4 (quota run out),
 * exposed through getValue.
 */
package com.syvitia.wrapper.sdk.payment.bean;

public enum IGGPaymentPurchaseLimitation {
    IGGPaymentPurchaseLimitationNone(0),
    IGGPaymentPurchaseLimitationUser(1),
    IGGPaymentPurchaseLimitationDevice(2),
    IGGPaymentPurchaseLimitationBoth(3),
    IGGPaymentPurchaseLimitationRunOutOfQuota(4);

    int value;

    IGGPaymentPurchaseLimitation(int v) {
        value = v;
    }

    public int getValue() {
        return value;
    }
}
