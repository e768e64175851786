package com.garbelix.wrapper.sdk.payment.bean;

import com.huawei.hms.support.api.iap.BuyResultInfo;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;

import org.json.JSONException;

/**
 * A purchase as this wrapper's store clients hand it over: the SDK's purchase
 * ({@link IGGPaymentClientPurchase}), the same for every store.
 */
public class GPCPaymentClientPurchase extends IGGPaymentClientPurchase {

    public GPCPaymentClientPurchase(IGGPaymentClientPurchase origin) throws JSONException {
        // Can throw JSONException; GPCPaymentClientAdapter then logs the purchase and leaves it
        // out.
        super(origin);
    }

    /** Huawei support. */
    public GPCPaymentClientPurchase(String itemType, BuyResultInfo info) {
        // itemType and the Huawei IAP result go to the SDK's constructor unchanged.
        super(itemType, info);
    }
}
