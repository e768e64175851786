package com.syvitia.sdk.payment;

import android.app.Activity;
import android.content.Intent;

import com.syvitia.wrapper.sdk.IGGSDKConstant;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;

/**
 * What a game calls to buy through the store: initialize, then pay, subscribeTo or fraudPay, and
 * hand the host activity's results to onActivityResult.
 */
public interface IIGGPayment {

    void initialize(IGGPayment.IGGPurchaseListener listener);

    void destroy();

    /**
     * Buys again for an order refunded by fraud; officialOrderId names that order.
     */
    void fraudPay(String gameOrderId, String officialOrderId, IGGPaymentPayload payload);

    void pay(String gameOrderId, IGGPaymentPayload payload);

    void subscribeTo(String gameOrderId, IGGPaymentPayload payload);

    /**
     * Pass every host activity result here; true when the payment handled it.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    IGGSDKConstant.PaymentType getPaymentType();

    Activity getActivity();

    String getGameId();

    void setGameId(String gameId);

    String getIGGID();

    void setIGGID(String iggid);

    boolean isAvailable();
}
