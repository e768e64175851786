/*
 * Receives the result of a product details query: a wrapper exception describing the outcome and
 * the product detail entries returned.
 */
package com.syvitia.wrapper.sdk.payment.flow.client.listener;

import com.syvitia.wrapper.sdk.error.IGGWrapperException;
import com.syvitia.wrapper.sdk.payment.bean.IGGPaymentClientSkuDetails;

import java.util.List;

public interface IGGPaymentClientQuerySkuDetailsResponseListener {

    void onSkuDetailsResponse(IGGWrapperException exception, List<IGGPaymentClientSkuDetails> skuDetailsList);
}
