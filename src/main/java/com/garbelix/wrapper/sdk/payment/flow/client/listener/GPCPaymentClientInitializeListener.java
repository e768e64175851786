package com.garbelix.wrapper.sdk.payment.flow.client.listener;

import com.garbelix.wrapper.sdk.error.GPCWrapperException;

/**
 * The Huawei client calls this before init returns.
 */
public interface GPCPaymentClientInitializeListener {
    /**
     * Called once the store client is ready, or with the error that keeps it from being ready.
     */
    void onInitialized(GPCWrapperException exception);
}
