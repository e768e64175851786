/*
 * Callback for one acknowledge call; the exception reports its outcome.
 */
package com.syvitia.sdk.payment.flow.client.listener;

import com.syvitia.sdk.error.IGGException;

public interface IGGPaymentClientAcknowledgePurchaseListener {
    void onAcknowledgeFinished(IGGException exception);
}
