package com.garbelix.wrapper.sdk.payment.flow.client.listener;

import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.syvitia.wrapper.sdk.payment.bean.IGGPaymentClientSkuDetails;

import java.util.List;

/**
 * Called once per query. When both lists are empty, it gets an empty list with no error.
 */
public interface GPCPaymentClientQuerySkuDetailsResponseListener {
    /**
     * The store's details of the products it lists; products it doesn't list are left out.
     */
    void onSkuDetailsResponse(GPCWrapperException exception, List<IGGPaymentClientSkuDetails> skuDetailsList);
}
