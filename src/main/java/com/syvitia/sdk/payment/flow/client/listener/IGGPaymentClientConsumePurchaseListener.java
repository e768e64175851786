/*
 * Callback for one consume call, with its outcome and the purchase the call concerned.
 */
package com.syvitia.sdk.payment.flow.client.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;

public interface IGGPaymentClientConsumePurchaseListener {
    void onConsumeFinished(IGGException exception, IGGPaymentClientPurchase purchase);
}
