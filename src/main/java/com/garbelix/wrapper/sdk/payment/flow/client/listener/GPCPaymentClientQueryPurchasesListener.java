package com.garbelix.wrapper.sdk.payment.flow.client.listener;

import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;

import java.util.List;

/**
 * Called once per query. The Huawei client lists in-app purchases before subscriptions.
 */
public interface GPCPaymentClientQueryPurchasesListener {
    /**
     * The purchases the user owns and has not consumed, or null on a failure.
     */
    void onQueryPurchasesFinished(GPCWrapperException exception, List<GPCPaymentClientPurchase> purchaseList);
}
