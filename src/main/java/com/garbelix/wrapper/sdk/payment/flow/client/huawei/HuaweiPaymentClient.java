/*
 * Adapts Huawei's in-app payment calls to the wrapper's store-client interface, turning each store
 * callback into the wrapper's listener calls and GPCWrapperException codes. purchaseFlow lets one
 * purchase run at a time, using the purchasing flag that the store callback clears. Owned
 * purchases and product details each come from two chained store calls, in-app first and
 * subscriptions second, which add to one shared list and report once at the end. Initialization
 * and acknowledgement make no store call and report success at once, while consume hands the
 * purchase token to the store.
 */
package com.garbelix.wrapper.sdk.payment.flow.client.huawei;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.wrapper.sdk.payment.flow.client.IGPCPaymentClient;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientAcknowledgePurchaseListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientConsumePurchaseListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientInitializeListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientPurchasedListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQueryPurchasesListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQuerySkuDetailsResponseListener;
import com.huawei.hms.support.api.entity.iap.SkuDetail;
import com.huawei.hms.support.api.iap.BuyResultInfo;
import com.huawei.hms.support.api.iap.HuaweiIap;
import com.syvitia.wrapper.sdk.payment.bean.IGGPaymentClientSkuDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * The store client on Huawei's in-app payments. Answers come as the other store clients give
 * them: "-3" for a purchase the user cancelled, "-2" while another purchase runs, "-1" for another
 * store failure. The developer payload goes with the payment and comes back in the purchase; the
 * store has no acknowledge step.
 */
public class HuaweiPaymentClient implements IGPCPaymentClient {

    private static final String TAG = "HuaweiPaymentClient";
    /**
     * These item types are stored on each purchase and detail; only "subs" maps to the store's
     * subscription price type, and every other value counts as in-app.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Every store call is made with this activity, which is kept for the client's whole lifetime.
     */
    private final Activity activity;
    /**
     * True from the start of a purchase until its store callback runs; it is read and changed only
     * while holding this object's lock.
     */
    private boolean purchasing = false;

    public HuaweiPaymentClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * Maps an item type to the store's price type: "subs" gives the subscription type, and
     * anything else, null included, gives the in-app type.
     */
    private static int priceType(String itemType) {
        return ITEM_TYPE_SUBS.equals(itemType) ? HuaweiIap.PRICE_TYPE_SUBS : HuaweiIap.PRICE_TYPE_INAPP;
    }

    @Override
    public void init(GPCPaymentClientInitializeListener paymentClientInitializeListener) {
        // The store needs no setup here, so the listener hears success synchronously, before init
        // returns.
        paymentClientInitializeListener.onInitialized(GPCWrapperException.noneException());
    }

    @Override
    public void purchaseFlow(String productId, String productType, String developerPayload, String goodsNr, String cpOrderId,
                             final GPCPaymentClientPurchasedListener clientPurchasedListener) {
        // The check and the set happen under one lock, so two concurrent calls can't both start a
        // purchase; the later one gets "-2" and leaves the flag set for the running purchase.
        synchronized (this) {
            if (purchasing) {
                clientPurchasedListener.onPurchased(GPCWrapperException.exception("-2"), null);
                return;
            }
            purchasing = true;
        }
        // Normalizes the product type: only exactly "subs" stays a subscription, so "inapp", null
        // or any other text becomes "inapp".
        final String itemType = TextUtils.equals(ITEM_TYPE_SUBS, productType) ? ITEM_TYPE_SUBS : ITEM_TYPE_INAPP;
        HuaweiIap.buy(activity, productId, priceType(itemType), developerPayload, new HuaweiIap.BuyListener() {
            @Override
            public void onResult(int returnCode, BuyResultInfo info) {
                // The flag is cleared before the listener is told, so a new purchase started from
                // inside the listener isn't refused with "-2".
                synchronized (HuaweiPaymentClient.this) {
                    purchasing = false;
                }
                if (returnCode == HuaweiIap.RESULT_OK) {
                    List<GPCPaymentClientPurchase> purchases = new ArrayList<>();
                    // The purchase keeps the normalized item type with the store's result, so
                    // later steps can tell a subscription from an in-app product.
                    purchases.add(new GPCPaymentClientPurchase(itemType, info));
                    clientPurchasedListener.onPurchased(GPCWrapperException.noneException(), purchases);
                } else if (returnCode == HuaweiIap.RESULT_CANCELED) {
                    clientPurchasedListener.onPurchased(GPCWrapperException.exception("-3"), null);
                } else {
                    // Codes other than OK and cancelled are logged and all reported alike as "-1".
                    Log.w(TAG, "purchase:" + returnCode);
                    clientPurchasedListener.onPurchased(GPCWrapperException.exception("-1"), null);
                }
            }
        });
    }

    /**
     * The in-app purchases and then the subscriptions the user owns.
     */
    @Override
    public void queryPurchases(final GPCPaymentClientQueryPurchasesListener paymentClientQueryPurchasesListener) {
        // Both passes add to this one list, and the subscription pass appends after the in-app
        // pass, so in-app purchases come first.
        final List<GPCPaymentClientPurchase> owned = new ArrayList<>();
        queryPurchases(ITEM_TYPE_INAPP, owned, paymentClientQueryPurchasesListener, new Runnable() {
            @Override
            public void run() {
                queryPurchases(ITEM_TYPE_SUBS, owned, paymentClientQueryPurchasesListener, new Runnable() {
                    @Override
                    public void run() {
                        // Reached only when both passes succeed; with no purchases of either kind
                        // the list is empty, not null.
                        paymentClientQueryPurchasesListener.onQueryPurchasesFinished(GPCWrapperException.noneException(), owned);
                    }
                });
            }
        });
    }

    /**
     * One pass: on success it adds each returned purchase, tagged with itemType, and runs next; on
     * failure it reports the error with a null list and does not run next, so the listener hears
     * only once and purchases from an earlier pass are dropped.
     */
    private void queryPurchases(final String itemType, final List<GPCPaymentClientPurchase> owned,
                                final GPCPaymentClientQueryPurchasesListener listener, final Runnable next) {
        HuaweiIap.getPurchases(activity, priceType(itemType), new HuaweiIap.PurchasesListener() {
            @Override
            public void onResult(int returnCode, List<BuyResultInfo> purchases) {
                if (returnCode != HuaweiIap.RESULT_OK) {
                    listener.onQueryPurchasesFinished(GPCWrapperException.exception("120302", "20"), null);
                    return;
                }
                for (BuyResultInfo info : purchases) {
                    owned.add(new GPCPaymentClientPurchase(itemType, info));
                }
                next.run();
            }
        });
    }

    @Override
    public void acknowledgePurchase(GPCPaymentClientPurchase clientPurchase, String payloadHash,
                                    GPCPaymentClientAcknowledgePurchaseListener clientAcknowledgePurchaseListener) {
        // The store has no acknowledge step, so this reports success at once with no store call;
        // payloadHash is not used.
        clientAcknowledgePurchaseListener.onAcknowledgeFinished(GPCWrapperException.noneException());
    }

    @Override
    public void consume(final GPCPaymentClientPurchase clientPurchase, String payloadHash,
                        final GPCPaymentClientConsumePurchaseListener clientConsumePurchaseListener) {
        // Consumes by the purchase's token, and payloadHash is not used. Any code but OK becomes
        // "-1", and the same purchase object is passed back either way.
        HuaweiIap.consume(activity, clientPurchase.getToken(), new HuaweiIap.ConsumeListener() {
            @Override
            public void onResult(int returnCode) {
                clientConsumePurchaseListener.onConsumeFinished(returnCode == HuaweiIap.RESULT_OK
                        ? GPCWrapperException.noneException() : GPCWrapperException.exception("-1"), clientPurchase);
            }
        });
    }

    /**
     * The in-app products' details and then the subscriptions'.
     */
    @Override
    public void querySkuDetails(List<String> inAppList, final List<String> inSubscribeList,
                                final GPCPaymentClientQuerySkuDetailsResponseListener skuDetailsListener) {
        // Collects in-app details and then subscription details, in that order, for a single final
        // response.
        final List<IGGPaymentClientSkuDetails> found = new ArrayList<>();
        querySkuDetails(ITEM_TYPE_INAPP, inAppList, found, skuDetailsListener, new Runnable() {
            @Override
            public void run() {
                querySkuDetails(ITEM_TYPE_SUBS, inSubscribeList, found, skuDetailsListener, new Runnable() {
                    @Override
                    public void run() {
                        skuDetailsListener.onSkuDetailsResponse(GPCWrapperException.noneException(), found);
                    }
                });
            }
        });
    }

    private void querySkuDetails(final String itemType, List<String> skus, final List<IGGPaymentClientSkuDetails> found,
                                 final GPCPaymentClientQuerySkuDetailsResponseListener listener, final Runnable next) {
        // A null or empty list skips the store call and goes straight to the next step, so with
        // both lists empty the listener gets success and an empty list.
        if (skus == null || skus.isEmpty()) {
            next.run();
            return;
        }
        HuaweiIap.getSkuDetail(activity, skus, priceType(itemType), new HuaweiIap.SkuDetailListener() {
            @Override
            public void onResult(int returnCode, List<SkuDetail> skuDetails) {
                if (returnCode != HuaweiIap.RESULT_OK) {
                    // A failed pass ends the chain with the error and a null list, and any details
                    // the in-app pass found are not reported.
                    listener.onSkuDetailsResponse(GPCWrapperException.exception("120302", "20"), null);
                    return;
                }
                for (SkuDetail detail : skuDetails) {
                    found.add(new IGGPaymentClientSkuDetails(itemType, detail));
                }
                next.run();
            }
        });
    }

    /**
     * The store answers through its listeners, not through activity results.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // False tells the caller this client did not take the result, so it can be offered
        // elsewhere.
        return false;
    }

    @Override
    public void destroy() {
    }
}
