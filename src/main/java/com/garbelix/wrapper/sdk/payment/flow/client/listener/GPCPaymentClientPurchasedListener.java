package com.garbelix.wrapper.sdk.payment.flow.client.listener;

import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;

import java.util.List;

/**
 * Called once per purchaseFlow, also when another purchase is already running.
 */
public interface GPCPaymentClientPurchasedListener {
    /**
     * On any failure the purchases list is null; on success it holds what was bought.
     */
    void onPurchased(GPCWrapperException exception, List<GPCPaymentClientPurchase> purchases);
}
