package com.garbelix.wrapper.sdk.payment.flow.client.samsung;

import android.app.Activity;

import com.garbelix.wrapper.sdk.payment.flow.client.GPCPaymentClientAdapter;
import com.syvitia.sdk.payment.flow.client.IGGPaymentClientProxy;
import com.syvitia.wrapper.sdk.IGGSDKConstant;

/**
 * The store client on Samsung IAP: the SDK's
 * (com.syvitia.wrapper.sdk.payment.flow.client.samsung.SamsungPaymentClient, as the SDK's client
 * proxy hands it on). The game's order is the payment's pass-through parameter.
 */
public class SamsungPaymentClient extends GPCPaymentClientAdapter {

    /**
     * The SDK's proxy chooses its Samsung client by this payment type; this class adds nothing
     * beyond that choice.
     */
    public SamsungPaymentClient(Activity activity) {
        super(new IGGPaymentClientProxy(activity, IGGSDKConstant.PaymentType.SAMSUNG));
    }
}
