package com.syvitia.sdk.payment.flow.client.google.iabhelper;

import android.content.Context;

import com.android.trivialdrives.util.IabHelper;
import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.util.LogUtils;
import com.syvitia.wrapper.sdk.IGGSDKConstant;

/**
 * Makes the in-app billing helper for Google Play or Bazaar with the store's public key that the
 * game configured (IGGConfigurationBuilder.setPaymentKey), which the helper checks purchase
 * signatures with.
 */
public class IGGIabHelperFactory {
    private static final String TAG = "IGGIabHelperFactory";

    /**
     * paymentType is only logged, so Google Play and Bazaar get the same configured key. The key
     * is read on every call.
     */
    public static IabHelper create(Context context, IGGSDKConstant.PaymentType paymentType) {
        LogUtils.i(TAG, "create IabHelper for " + paymentType);
        String base64PublicKey = IGGConfigurationManager.sharedInstance().configuration().getPaymentKey();
        return new IabHelper(context, base64PublicKey);
    }
}
