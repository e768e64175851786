package com.garbelix.wrapper.sdk.payment.flow.client.google;

import android.app.Activity;

import com.garbelix.wrapper.sdk.payment.flow.client.GPCPaymentClientAdapter;

/**
 * The store client on Google Play Billing: the SDK's
 * (com.syvitia.sdk.payment.flow.client.google.GoogleBillingPaymentClient).
 */
public class GoogleBillingPaymentClient extends GPCPaymentClientAdapter {

    /**
     * The SDK's Google Play client, built on this activity, is handed to the adapter.
     */
    public GoogleBillingPaymentClient(Activity activity) {
        super(new com.syvitia.sdk.payment.flow.client.google.GoogleBillingPaymentClient(activity));
    }
}
