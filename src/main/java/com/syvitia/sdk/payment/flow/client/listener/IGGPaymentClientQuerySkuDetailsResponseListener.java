/*
 * Callback for a sku details query; the list may hold some details even when the exception reports
 * a failure.
 */
package com.syvitia.sdk.payment.flow.client.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.wrapper.sdk.payment.bean.IGGPaymentClientSkuDetails;

import java.util.List;

public interface IGGPaymentClientQuerySkuDetailsResponseListener {
    void onSkuDetailsResponse(IGGException exception, List<IGGPaymentClientSkuDetails> skuDetails);
}
