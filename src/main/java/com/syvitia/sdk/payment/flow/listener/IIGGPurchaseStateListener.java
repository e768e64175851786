package com.syvitia.sdk.payment.flow.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;

/**
 * The stages of IGGNewPayment: the store client is ready (or not), a purchase could not start,
 * the store sold it, and the payment server delivered it (or a stage failed).
 */
public interface IIGGPurchaseStateListener {

    void onIGGPurchasePreparingFinished(IGGException exception);

    /**
     * A purchase could not be started (the exception says why).
     */
    void onIGGPurchaseStartingFinished(IGGException exception);

    /**
     * The store sold the purchase, but the payment server has not yet delivered it.
     */
    void onIGGPurchaseSuccessFromPlatfrom(IGGPaymentClientPurchase purchase);

    void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem recommendedItem);

    void onIGGPurchaseFinished(IGGException exception, IGGPaymentClientPurchase purchase, IGGPaymentGatewayResult gatewayResult);

    /**
     * type is an IGGPayment.IGGPurchaseFailureType; the Play Billing setup failure carries
     * IAB_SETUP's ordinal.
     */
    void onIGGPurchaseFailed(IGGException exception, IGGPayment.IGGPurchaseFailureType type, IGGPaymentClientPurchase purchase);
}
