/*
 * Receives the result of querying existing purchases: a wrapper exception describing the outcome
 * and the purchases found.
 */
package com.syvitia.wrapper.sdk.payment.flow.client.listener;

import com.syvitia.wrapper.sdk.error.IGGWrapperException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;

import java.util.List;

public interface IGGPaymentClientQueryPurchasesListener {

    void onQueryPurchasesFinished(IGGWrapperException exception, List<IGGPaymentClientPurchase> purchaseList);
}
