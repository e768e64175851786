/*
 * Receives the result of a purchase flow: a wrapper exception describing the outcome and the
 * resulting purchase list.
 */
package com.syvitia.wrapper.sdk.payment.flow.client.listener;

import com.syvitia.wrapper.sdk.error.IGGWrapperException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;

import java.util.List;

public interface IGGPaymentClientPurchasedListener {

    void onPurchased(IGGWrapperException exception, List<IGGPaymentClientPurchase> purchases);
}
