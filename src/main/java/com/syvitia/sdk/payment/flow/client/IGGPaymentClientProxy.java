/*
 * Picks one store client in the constructor and sends every interface call straight to it, so
 * callers see one type whatever the store. Google Play Billing speaks the SDK's types already and
 * is used bare. The Samsung and legacy helper clients go through the private adapter, which wraps
 * each listener and turns the wrapper's exceptions into the SDK's before they reach the caller.
 * The choice is fixed per instance, so USE_LEGACY_VERSION must be set before the proxy is built to
 * have any effect on it.
 */
package com.syvitia.sdk.payment.flow.client;

import android.app.Activity;
import android.content.Intent;

import com.syvitia.wrapper.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.flow.client.google.GoogleBillingPaymentClient;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientAcknowledgePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientConsumePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientPurchasedListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQueryPurchasesListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQuerySkuDetailsResponseListener;
import com.syvitia.util.LogUtils;
import com.syvitia.wrapper.sdk.error.IGGWrapperException;
import com.syvitia.wrapper.sdk.payment.bean.IGGPaymentClientSkuDetails;
import com.syvitia.wrapper.sdk.payment.flow.client.google.GoogleIabHelperPaymentClient;
import com.syvitia.wrapper.sdk.payment.flow.client.samsung.SamsungPaymentClient;

import java.util.List;

/**
 * Chooses the store client for a payment type and forwards every call to it: Samsung,
 * the legacy in-app billing helper for Bazaar (and for Google Play when USE_LEGACY_VERSION is
 * set), else Google Play Billing (Huawei too: there is no Huawei client here). Each proxy
 * has its own client, so destroying one proxy leaves the clients of the others alone.
 */
public class IGGPaymentClientProxy implements IIGGPaymentClient {

    /**
     * Log tag for the store choice made in the constructor.
     */
    private static final String TAG = "IGGPaymentClientProxy";

    /**
     * Set by IGGPayment; read when a proxy is made.
     */
    public static boolean USE_LEGACY_VERSION = false;

    /**
     * Set once in the constructor and never replaced; every forwarding method relies on it being
     * non-null, which each branch below ensures.
     */
    private IIGGPaymentClient paymentClient;

    public IGGPaymentClientProxy(Activity activity, IGGSDKConstant.PaymentType paymentType) {
        LogUtils.i(TAG, "paymentType:" + paymentType + ", legacy:" + USE_LEGACY_VERSION);
        // Samsung is tested first, so the legacy flag never changes it: SAMSUNG with
        // USE_LEGACY_VERSION true still gets the Samsung client.
        if (paymentType == IGGSDKConstant.PaymentType.SAMSUNG) {
            paymentClient = new WrapperPaymentClient(new SamsungPaymentClient(activity));
        } else if (paymentType == IGGSDKConstant.PaymentType.BAZAAR || USE_LEGACY_VERSION) {
            paymentClient = new WrapperPaymentClient(new GoogleIabHelperPaymentClient(activity, paymentType));
        } else {
            // No adapter here: this client already reports through the SDK's listeners and
            // exception type.
            paymentClient = new GoogleBillingPaymentClient(activity);
        }
    }

    @Override
    public void init(IGGPaymentClientInitializeListener initializeListener) {
        paymentClient.init(initializeListener);
    }

    @Override
    public void querySkuDetails(List<String> inAppSkus, List<String> subsSkus, IGGPaymentClientQuerySkuDetailsResponseListener listener) {
        paymentClient.querySkuDetails(inAppSkus, subsSkus, listener);
    }

    @Override
    public void purchaseFlow(String productId, String productType, String accountId, String developerPayload,
                             String orderNumber, IGGPaymentClientPurchasedListener purchasedListener) {
        paymentClient.purchaseFlow(productId, productType, accountId, developerPayload, orderNumber, purchasedListener);
    }

    @Override
    public void queryPurchases(IGGPaymentClientQueryPurchasesListener listener) {
        paymentClient.queryPurchases(listener);
    }

    @Override
    public void acknowledgePurchase(IGGPaymentClientPurchase purchase, String developerPayload, IGGPaymentClientAcknowledgePurchaseListener listener) {
        paymentClient.acknowledgePurchase(purchase, developerPayload, listener);
    }

    @Override
    public void consume(IGGPaymentClientPurchase purchase, String developerPayload, IGGPaymentClientConsumePurchaseListener listener) {
        paymentClient.consume(purchase, developerPayload, listener);
    }

    /**
     * Returns the client's own answer on whether it took the result; the Play Billing client
     * answers false for every result.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return paymentClient.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The reference is kept, so any later call goes to the same client. The Play Billing one
     * reconnects on its next request, since destroy puts it back to the unstarted state.
     */
    @Override
    public void destroy() {
        paymentClient.destroy();
    }

    /**
     * For Samsung and the helper this returns the private adapter, not the store client inside it,
     * so callers cannot reach the wrapper's client through here.
     */
    public IIGGPaymentClient getPaymentClient() {
        return paymentClient;
    }

    /**
     * The store clients of the Unity wrapper (Samsung, the in-app billing helper) answer with the
     * wrapper's exception type; this hands their answers on as the SDK's.
     */
    private static class WrapperPaymentClient implements IIGGPaymentClient {
        /**
         * The wrapper-side client; its listeners take IGGWrapperException, hence the anonymous
         * adapters in each method below.
         */
        private final com.syvitia.wrapper.sdk.payment.flow.client.IIGGPaymentClient client;

        WrapperPaymentClient(com.syvitia.wrapper.sdk.payment.flow.client.IIGGPaymentClient client) {
            this.client = client;
        }

        /**
         * Converts recursively down the cause chain: code, suggestion and situation are copied,
         * and the underlying wrapper exception becomes the underlying SDK exception. A wrapper
         * exception with one underlying exception yields two nested SDK exceptions; null maps to
         * null, which also ends the recursion.
         */
        private static IGGException exception(IGGWrapperException e) {
            if (e == null) {
                return null;
            }
            return IGGException.exception(e.getCode(), e.getSuggestion(), e.getSituation(), exception(e.getUnderlyingException()));
        }

        @Override
        public void init(final IGGPaymentClientInitializeListener listener) {
            // Each adapter method follows this shape: the caller's listener is captured and called
            // with the converted exception, with other arguments handed on as they came.
            client.init(new com.syvitia.wrapper.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener() {
                @Override
                public void onInitialized(IGGWrapperException e) {
                    listener.onInitialized(exception(e));
                }
            });
        }

        @Override
        public void querySkuDetails(List<String> inAppSkus, List<String> subsSkus, final IGGPaymentClientQuerySkuDetailsResponseListener listener) {
            // The sku details list needs no conversion: both listener types use the wrapper's
            // IGGPaymentClientSkuDetails.
            client.querySkuDetails(inAppSkus, subsSkus, new com.syvitia.wrapper.sdk.payment.flow.client.listener.IGGPaymentClientQuerySkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(IGGWrapperException e, List<IGGPaymentClientSkuDetails> skuDetails) {
                    listener.onSkuDetailsResponse(exception(e), skuDetails);
                }
            });
        }

        @Override
        public void purchaseFlow(String productId, String productType, String accountId, String developerPayload,
                                 String orderNumber, final IGGPaymentClientPurchasedListener listener) {
            // Purchases are the SDK's IGGPaymentClientPurchase on both sides, so the list is
            // passed on as is.
            client.purchaseFlow(productId, productType, accountId, developerPayload, orderNumber, new com.syvitia.wrapper.sdk.payment.flow.client.listener.IGGPaymentClientPurchasedListener() {
                @Override
                public void onPurchased(IGGWrapperException e, List<IGGPaymentClientPurchase> purchases) {
                    listener.onPurchased(exception(e), purchases);
                }
            });
        }

        @Override
        public void queryPurchases(final IGGPaymentClientQueryPurchasesListener listener) {
            client.queryPurchases(new com.syvitia.wrapper.sdk.payment.flow.client.listener.IGGPaymentClientQueryPurchasesListener() {
                @Override
                public void onQueryPurchasesFinished(IGGWrapperException e, List<IGGPaymentClientPurchase> purchases) {
                    listener.onQueryPurchasesFinished(exception(e), purchases);
                }
            });
        }

        @Override
        public void acknowledgePurchase(IGGPaymentClientPurchase purchase, String developerPayload, final IGGPaymentClientAcknowledgePurchaseListener listener) {
            client.acknowledgePurchase(purchase, developerPayload, new com.syvitia.wrapper.sdk.payment.flow.client.listener.IGGPaymentClientAcknowledgePurchaseListener() {
                @Override
                public void onAcknowledgeFinished(IGGWrapperException e) {
                    listener.onAcknowledgeFinished(exception(e));
                }
            });
        }

        @Override
        public void consume(IGGPaymentClientPurchase purchase, String developerPayload, final IGGPaymentClientConsumePurchaseListener listener) {
            client.consume(purchase, developerPayload, new com.syvitia.wrapper.sdk.payment.flow.client.listener.IGGPaymentClientConsumePurchaseListener() {
                @Override
                public void onConsumeFinished(IGGWrapperException e, IGGPaymentClientPurchase consumed) {
                    listener.onConsumeFinished(exception(e), consumed);
                }
            });
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            // No listener to adapt, so the answer is returned unchanged.
            return client.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void destroy() {
            client.destroy();
        }
    }
}
