package com.syvitia.sdk.payment.service.listener;

/**
 * The payment server's answer to a submitted Amazon receipt (as IGGPaymentGateway's own).
 */
public interface SubmittalAmazonOfPurchaseFinishedListener {

    /**
     * @param whetherPayedSucess whether the server has the payment
     * @param success            whether it delivered the item
     * @param receiptId          the receipt submitted
     */
    void onIGGPurchaseSubmittalFinished(boolean whetherPayedSucess, boolean success, String receiptId);
}
