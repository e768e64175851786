/*
 * Callback for a query of the purchases the user owns; Play Billing's client gives a null list on
 * failure.
 */
package com.syvitia.sdk.payment.flow.client.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;

import java.util.List;

public interface IGGPaymentClientQueryPurchasesListener {
    void onQueryPurchasesFinished(IGGException exception, List<IGGPaymentClientPurchase> purchases);
}
