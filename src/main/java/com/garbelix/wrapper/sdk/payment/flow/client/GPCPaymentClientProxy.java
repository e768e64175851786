/*
 * Picks one store billing client from a payment type and forwards every IGPCPaymentClient call to
 * it. The client sits in a static field, so all proxy instances share it and a new construction
 * can replace or reuse the one already held. Each forwarding method checks that field first, and
 * destroy releases and clears it.
 */
package com.garbelix.wrapper.sdk.payment.flow.client;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.garbelix.wrapper.sdk.GPCSDKConstant;
import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.wrapper.sdk.payment.flow.client.google.GoogleBillingPaymentClient;
import com.garbelix.wrapper.sdk.payment.flow.client.huawei.HuaweiPaymentClient;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientAcknowledgePurchaseListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientConsumePurchaseListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientInitializeListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientPurchasedListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQueryPurchasesListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQuerySkuDetailsResponseListener;
import com.garbelix.wrapper.sdk.payment.flow.client.samsung.SamsungPaymentClient;

import java.util.List;

public class GPCPaymentClientProxy implements IGPCPaymentClient {

    private static final String TAG = "GPCPaymentClientProxy";
    /**
     * Shared by every instance and kept across constructions until destroy clears it; null means
     * no client, and the forwarding methods then do nothing or report failure.
     */
    private static IGPCPaymentClient paymentClient;

    public GPCPaymentClientProxy(Activity activity, GPCSDKConstant.PaymentType paymentType) {
        // Samsung and Huawei always replace the held client with a new one, while every other
        // type, Bazaar included, gets a Google Billing client only when none is held, so an
        // existing client of any kind is kept.
        if (paymentType == GPCSDKConstant.PaymentType.SAMSUNG) {
            paymentClient = new SamsungPaymentClient(activity);
        } else if (paymentType == GPCSDKConstant.PaymentType.HUAWEI) {
            paymentClient = new HuaweiPaymentClient(activity);
        } else {
            if (paymentClient == null) {
                paymentClient = new GoogleBillingPaymentClient(activity);
            }
        }
    }

    public GPCPaymentClientProxy(Activity activity, int type) {
        Log.i(TAG, "GPCPaymentClientProxy-paymentType:" + type);
        // Unlisted codes, including 0 and 2, fall back to Google Play; for example 4 maps to
        // SAMSUNG and then builds a new SamsungPaymentClient below.
        GPCSDKConstant.PaymentType paymentType = GPCSDKConstant.PaymentType.GOOGLE_PLAY;
        if (type == 1) {
            paymentType = GPCSDKConstant.PaymentType.BAZAAR;
        } else if (type == 3) {
            paymentType = GPCSDKConstant.PaymentType.HUAWEI;
        } else if (type == 4) {
            paymentType = GPCSDKConstant.PaymentType.SAMSUNG;
        }
        // Same selection as the enum constructor: a Bazaar or Google Play mapping builds a Google
        // Billing client only if the static field is empty.
        if (paymentType == GPCSDKConstant.PaymentType.SAMSUNG) {
            paymentClient = new SamsungPaymentClient(activity);
        } else if (paymentType == GPCSDKConstant.PaymentType.HUAWEI) {
            paymentClient = new HuaweiPaymentClient(activity);
        } else {
            if (paymentClient == null) {
                paymentClient = new GoogleBillingPaymentClient(activity);
            }
        }
    }

    @Override
    public void init(GPCPaymentClientInitializeListener paymentClientInitializeListener) {
        // Without a client the listener is never called, so the caller gets no init callback.
        if (paymentClient == null) return;
        paymentClient.init(paymentClientInitializeListener);
    }

    @Override
    public void purchaseFlow(String productId, String productType, String developerPayload, String goodsNr, String cpOrderId, GPCPaymentClientPurchasedListener clientPurchasedListener) {
        // Unlike the other methods, a missing client is reported through the listener with error
        // code "-5" and a null purchase, so clientPurchasedListener must not be null on this path.
        if (paymentClient == null){
            clientPurchasedListener.onPurchased(GPCWrapperException.exception("-5"),null);
            return;
        }
        paymentClient.purchaseFlow(productId, productType, developerPayload, goodsNr, cpOrderId,clientPurchasedListener);
    }

    @Override
    public void queryPurchases(GPCPaymentClientQueryPurchasesListener paymentClientQueryPurchasesListener) {
        if (paymentClient == null) return;
        paymentClient.queryPurchases(paymentClientQueryPurchasesListener);
    }

    @Override
    public void acknowledgePurchase(GPCPaymentClientPurchase clientPurchase, String payloadHash, GPCPaymentClientAcknowledgePurchaseListener clientAcknowledgePurchaseListener) {
        if (paymentClient == null)return;
        paymentClient.acknowledgePurchase(clientPurchase, payloadHash, clientAcknowledgePurchaseListener);
    }

    @Override
    public void consume(GPCPaymentClientPurchase clientPurchase, String payloadHash, GPCPaymentClientConsumePurchaseListener clientConsumePurchaseListener) {
        if (paymentClient == null) return;
        paymentClient.consume(clientPurchase, payloadHash, clientConsumePurchaseListener);
    }

    @Override
    public void querySkuDetails(List<String> inAppList, List<String> inSubscribeList, GPCPaymentClientQuerySkuDetailsResponseListener skuDetailsListener) {
        if (paymentClient == null) return;
        paymentClient.querySkuDetails(inAppList, inSubscribeList, skuDetailsListener);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // False tells the caller that no billing client handled the result.
        if (paymentClient == null) return false;
        return paymentClient.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void destroy() {
        if (paymentClient == null) return;
        paymentClient.destroy();
        // Clearing the shared field makes every proxy instance inert and lets the next
        // construction build a fresh Google Billing client for Bazaar or Google Play.
        paymentClient = null;
    }

    /**
     * Returns the shared static client, which is null before any construction or after destroy.
     */
    public IGPCPaymentClient getPaymentClient() {
        return paymentClient;
    }
}
