package com.syvitia.sdk.payment.service.listener;

import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.service.IGGPaymentDeliveryState;

/**
 * The payment server's answer to a submitted store purchase (as IGGPaymentGateway's own).
 */
public interface SubmittalFinishedListener {

    /**
     * @param success       whether the server took the purchase
     * @param state         how far the delivery went; null when not taken
     * @param purchase      the purchase submitted
     * @param retryInterval seconds to wait before the purchase is submitted again
     */
    void onIGGPurchaseSubmittalFinished(boolean success, IGGPaymentDeliveryState state, IGGPaymentClientPurchase purchase, int retryInterval);
}
