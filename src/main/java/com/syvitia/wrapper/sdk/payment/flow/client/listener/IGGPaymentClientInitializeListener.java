/*
 * Receives the outcome of payment client initialization as a wrapper exception.
 */
package com.syvitia.wrapper.sdk.payment.flow.client.listener;

import com.syvitia.wrapper.sdk.error.IGGWrapperException;

public interface IGGPaymentClientInitializeListener {

    void onInitialized(IGGWrapperException exception);
}
