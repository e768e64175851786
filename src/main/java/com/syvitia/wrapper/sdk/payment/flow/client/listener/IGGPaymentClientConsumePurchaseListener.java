/*
 * Receives the outcome of consuming a purchase as a wrapper exception, together with the purchase
 * concerned.
 */
package com.syvitia.wrapper.sdk.payment.flow.client.listener;

import com.syvitia.wrapper.sdk.error.IGGWrapperException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;

public interface IGGPaymentClientConsumePurchaseListener {

    void onConsumeFinished(IGGWrapperException exception, IGGPaymentClientPurchase purchase);
}
