package com.garbelix.wrapper.sdk.payment.flow.client.listener;

import com.garbelix.wrapper.sdk.error.GPCWrapperException;

/**
 * Called once per acknowledgePurchase; noneException means success.
 */
public interface GPCPaymentClientAcknowledgePurchaseListener {
    /**
     * Called once the acknowledge step ends.
     */
    void onAcknowledgeFinished(GPCWrapperException exception);
}
