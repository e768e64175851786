/*
 * Callback for the store connection setup, with its outcome as an exception.
 */
package com.syvitia.sdk.payment.flow.client.listener;

import com.syvitia.sdk.error.IGGException;

public interface IGGPaymentClientInitializeListener {
    void onInitialized(IGGException exception);
}
