/*
 * Integer outcome codes for a purchase: 1 means success, 2 means cancel, and negative values mean
 * failure or a limitation reason.
 */
package com.syvitia.wrapper.sdk.general_payment.bean;

public interface IGGPayResultCode {
    int IGGPaymentPurchaseSuccess = 1;
    int IGGPaymentPurchaseCancel = 2;
    int IGGPaymentPurchaseFailed = -1;
    @Deprecated
    int IGGPaymentErrorPurchaseLimitation = -2;
    int IGGPaymentErrorRestrictionCheckingFailed = -5;
    int IGGPaymentErrorPurchaseLimitationForUser = -6;
    int IGGPaymentErrorPurchaseLimitationForDevice = -8;
    int IGGPaymentErrorPurchaseLimitationForRunOutOfSingleQuota = -9;
    int IGGPaymentErrorPurchaseLimitationForRunOutOfMonthQuota = -10;
}
