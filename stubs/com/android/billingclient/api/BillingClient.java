// Stand-in for Google Play Billing's BillingClient: a store that sells nothing unless a test's own call sets the next purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every asynchronous answer is posted to the main Looper, as Play answers after its service
 * replies. The store is one per process (static): its catalog, the purchases the user owns and
 * the next purchase a test has set. A purchase flow ends cancelled by the user unless a test set
 * the next purchase. Before startConnection has answered, or after endConnection, each call
 * answers SERVICE_DISCONNECTED.
 */
public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    /**
     * Only four of Play's response codes, with Play's values.
     */
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    private static final Map<String, SkuDetails> catalog = new LinkedHashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static final Map<String, String> ownedTypes = new LinkedHashMap<>();
    private static String[] nextPurchase;

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    /** Test hook: the store lists this product. */
    public static synchronized void addSkuDetails(SkuDetails skuDetails) {
        catalog.put(skuDetails.getType() + ":" + skuDetails.getSku(), skuDetails);
    }

    /** Test hook: the next purchase flow succeeds with an order of these ids and this signature. */
    public static synchronized void setNextPurchase(String orderId, String purchaseToken, String signature) {
        nextPurchase = new String[] {orderId, purchaseToken, signature};
    }

    /** Test hook: empties the catalog and the owned purchases and drops a next purchase not used. */
    public static synchronized void reset() {
        catalog.clear();
        owned.clear();
        ownedTypes.clear();
        nextPurchase = null;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; in Play Billing, build() throws unless pending purchases are enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even with no listener set, where Play Billing's build() throws for a missing
         * purchases-updated listener.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /**
     * Unlike Play Billing, which is ready only once its service connects, this client counts as
     * connected as soon as this returns, before the posted OK answer runs.
     */
    public void startConnection(final BillingClientStateListener listener) {
        ready = true;
        post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!ready) {
            post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null));
            return;
        }
        final List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.skus) {
                SkuDetails details = catalog.get(params.skuType + ":" + sku);
                if (details != null) {
                    found.add(details);
                }
            }
        }
        post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    /** Shows no screen: the store's answer goes to the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        Purchase purchase = null;
        synchronized (BillingClient.class) {
            String[] order = nextPurchase;
            nextPurchase = null;
            if (order != null) {
                try {
                    JSONObject json = new JSONObject()
                            .put("orderId", order[0])
                            .put("packageName", context.getPackageName())
                            .put("productId", params.skuDetails.getSku())
                            .put("purchaseTime", System.currentTimeMillis())
                            .put("purchaseToken", order[1])
                            .put("obfuscatedAccountId", params.obfuscatedAccountId)
                            .put("autoRenewing", SkuType.SUBS.equals(params.skuDetails.getType()))
                            .put("purchaseState", 1)
                            .put("acknowledged", false);
                    purchase = new Purchase(json.toString(), order[2]);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                owned.put(order[1], purchase);
                ownedTypes.put(order[1], params.skuDetails.getType());
            }
        }
        final Purchase bought = purchase;
        final List<Purchase> purchases = new ArrayList<>();
        if (bought != null) {
            purchases.add(bought);
        }
        post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                result(bought != null ? BillingResponseCode.OK : BillingResponseCode.USER_CANCELED),
                bought != null ? purchases : null));
        return result(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED), null);
        }
        List<Purchase> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Map.Entry<String, Purchase> entry : owned.entrySet()) {
                if (skuType.equals(ownedTypes.get(entry.getKey()))) {
                    list.add(entry.getValue());
                }
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), list);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final int code;
        synchronized (BillingClient.class) {
            if (!ready) {
                code = BillingResponseCode.SERVICE_DISCONNECTED;
            } else if (SkuType.INAPP.equals(ownedTypes.get(params.purchaseToken))) {
                owned.remove(params.purchaseToken);
                ownedTypes.remove(params.purchaseToken);
                code = BillingResponseCode.OK;
            } else {
                code = BillingResponseCode.ITEM_NOT_OWNED;
            }
        }
        post(() -> listener.onConsumeResponse(result(code), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        int code;
        synchronized (BillingClient.class) {
            Purchase purchase = owned.get(params.purchaseToken);
            if (!ready) {
                code = BillingResponseCode.SERVICE_DISCONNECTED;
            } else if (purchase == null) {
                code = BillingResponseCode.ITEM_NOT_OWNED;
            } else {
                try {
                    JSONObject json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true);
                    owned.put(params.purchaseToken, new Purchase(json.toString(), purchase.getSignature()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                code = BillingResponseCode.OK;
            }
        }
        final int answer = code;
        post(() -> listener.onAcknowledgePurchaseResponse(result(answer)));
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "response " + code);
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
