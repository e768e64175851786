/*
 * Receives the outcome of acknowledging a purchase as a wrapper exception.
 */
package com.syvitia.wrapper.sdk.payment.flow.client.listener;

import com.syvitia.wrapper.sdk.error.IGGWrapperException;

public interface IGGPaymentClientAcknowledgePurchaseListener {

    void onAcknowledgeFinished(IGGWrapperException exception);
}
