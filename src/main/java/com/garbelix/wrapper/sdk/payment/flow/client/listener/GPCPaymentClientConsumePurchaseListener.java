package com.garbelix.wrapper.sdk.payment.flow.client.listener;

import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;

/**
 * The purchase lets a caller tell which of several consumes ended.
 */
public interface GPCPaymentClientConsumePurchaseListener {
    /**
     * Receives the purchase that was passed in, on success and on failure alike.
     */
    void onConsumeFinished(GPCWrapperException exception, GPCPaymentClientPurchase purchase);
}
