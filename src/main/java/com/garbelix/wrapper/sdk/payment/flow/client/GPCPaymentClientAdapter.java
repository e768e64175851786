/*
 * Wraps one SDK store client so that it serves as this wrapper's IGPCPaymentClient. Every call is
 * passed straight to the wrapped client. Each callback is translated back: SDK exceptions become
 * GPCWrapperException chains, and SDK purchases become GPCPaymentClientPurchase objects. SKU
 * details, activity results and destroy pass through unchanged.
 */
package com.garbelix.wrapper.sdk.payment.flow.client;

import android.content.Intent;
import android.util.Log;

import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientAcknowledgePurchaseListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientConsumePurchaseListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientInitializeListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientPurchasedListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQueryPurchasesListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQuerySkuDetailsResponseListener;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.flow.client.IIGGPaymentClient;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientAcknowledgePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientConsumePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientPurchasedListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQueryPurchasesListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQuerySkuDetailsResponseListener;
import com.syvitia.wrapper.sdk.payment.bean.IGGPaymentClientSkuDetails;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * A store client of the SDK (com.syvitia.sdk.payment) as a client of this wrapper: its answers
 * come with this wrapper's exception and purchase types. The game's order goes to the store as
 * the order number; the SDK's clients take no goods number and no account here.
 */
public class GPCPaymentClientAdapter implements IGPCPaymentClient {

    private static final String TAG = "GPCPaymentClientAdapter";

    /**
     * This is the wrapped SDK client; all work is delegated to it.
     */
    private final IIGGPaymentClient client;

    /**
     * The constructor is protected, so adapters are made only from this package or by subclasses.
     */
    protected GPCPaymentClientAdapter(IIGGPaymentClient client) {
        this.client = client;
    }

    /**
     * Converts recursively down the underlying chain. An SDK exception with code "X" whose cause
     * has code "-1" becomes two linked wrapper exceptions with the same codes. A null SDK
     * exception becomes null, not noneException.
     */
    private static GPCWrapperException exception(IGGException e) {
        if (e == null) {
            return null;
        }
        return GPCWrapperException.exception(e.getCode(), e.getSuggestion(), e.getSituation(), exception(e.getUnderlyingException()));
    }

    /**
     * A null list passes through as null. A purchase whose JSON conversion fails is logged and
     * left out, so three purchases with one bad entry give a list of two.
     */
    private static List<GPCPaymentClientPurchase> purchases(List<IGGPaymentClientPurchase> purchases) {
        if (purchases == null) {
            return null;
        }
        List<GPCPaymentClientPurchase> list = new ArrayList<>();
        for (IGGPaymentClientPurchase purchase : purchases) {
            try {
                list.add(new GPCPaymentClientPurchase(purchase));
            } catch (JSONException e) {
                Log.e(TAG, "Convert Purchases", e);
            }
        }
        return list;
    }

    @Override
    public void init(final GPCPaymentClientInitializeListener listener) {
        client.init(new IGGPaymentClientInitializeListener() {
            @Override
            public void onInitialized(IGGException e) {
                listener.onInitialized(exception(e));
            }
        });
    }

    @Override
    public void purchaseFlow(String productId, String productType, String developerPayload, String goodsNr, String cpOrderId,
                             final GPCPaymentClientPurchasedListener listener) {
        // goodsNr is not passed on, and the SDK call gets null in its third position.
        client.purchaseFlow(productId, productType, null, developerPayload, cpOrderId, new IGGPaymentClientPurchasedListener() {
            @Override
            public void onPurchased(IGGException e, List<IGGPaymentClientPurchase> purchases) {
                listener.onPurchased(exception(e), purchases(purchases));
            }
        });
    }

    @Override
    public void queryPurchases(final GPCPaymentClientQueryPurchasesListener listener) {
        client.queryPurchases(new IGGPaymentClientQueryPurchasesListener() {
            @Override
            public void onQueryPurchasesFinished(IGGException e, List<IGGPaymentClientPurchase> purchases) {
                listener.onQueryPurchasesFinished(exception(e), purchases(purchases));
            }
        });
    }

    @Override
    public void acknowledgePurchase(GPCPaymentClientPurchase clientPurchase, String payloadHash,
                                    final GPCPaymentClientAcknowledgePurchaseListener listener) {
        // The wrapper purchase extends the SDK purchase type, so it is passed as it is, without
        // conversion.
        client.acknowledgePurchase(clientPurchase, payloadHash, new IGGPaymentClientAcknowledgePurchaseListener() {
            @Override
            public void onAcknowledgeFinished(IGGException e) {
                listener.onAcknowledgeFinished(exception(e));
            }
        });
    }

    @Override
    public void consume(final GPCPaymentClientPurchase clientPurchase, String payloadHash,
                        final GPCPaymentClientConsumePurchaseListener listener) {
        client.consume(clientPurchase, payloadHash, new IGGPaymentClientConsumePurchaseListener() {
            @Override
            public void onConsumeFinished(IGGException e, IGGPaymentClientPurchase consumed) {
                // The listener receives the caller's purchase, not the consumed object the SDK
                // reports.
                listener.onConsumeFinished(exception(e), clientPurchase);
            }
        });
    }

    @Override
    public void querySkuDetails(List<String> inAppList, List<String> inSubscribeList,
                                final GPCPaymentClientQuerySkuDetailsResponseListener listener) {
        client.querySkuDetails(inAppList, inSubscribeList, new IGGPaymentClientQuerySkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(IGGException e, List<IGGPaymentClientSkuDetails> skuDetails) {
                // The SKU details are already wrapper-package types and are passed on without
                // conversion.
                listener.onSkuDetailsResponse(exception(e), skuDetails);
            }
        });
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result says whether the SDK client handled this activity result.
        return client.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void destroy() {
        // Only the SDK client is released; this adapter keeps its reference to it.
        client.destroy();
    }
}
