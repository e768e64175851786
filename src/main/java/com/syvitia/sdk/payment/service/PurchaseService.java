/*
 * Declares the contract for sending a store purchase to a payment server: one method for typed
 * purchases, one for Amazon receipts, each reporting its outcome through a listener.
 */
package com.syvitia.sdk.payment.service;

import com.syvitia.wrapper.sdk.IGGSDKConstant;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.service.listener.SubmittalAmazonOfPurchaseFinishedListener;
import com.syvitia.sdk.payment.service.listener.SubmittalFinishedListener;

public interface PurchaseService {

    /**
     * As an interface field this is implicitly public static final, so every implementer and
     * caller shares one value.
     */
    int DEFAULT_RETRY_INTERVAL = 30;

    void submit(IGGSDKConstant.PaymentType paymentType, IGGPaymentClientPurchase purchase,
                       String gameID, String userID, String developerPayload, SubmittalFinishedListener listener);

    void submitAmazon(String receiptId, String amazonUserId, String gameId,
                       String iggId, String sku, String developerPayload, SubmittalAmazonOfPurchaseFinishedListener listener);

}
