package com.syvitia.sdk.payment.flow.client.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;

import java.util.List;

public interface IGGPaymentClientPurchasedListener {
    /**
     * On any failure the purchases list is null; "-3" is a cancel by the user.
     */
    void onPurchased(IGGException exception, List<IGGPaymentClientPurchase> purchases);
}
