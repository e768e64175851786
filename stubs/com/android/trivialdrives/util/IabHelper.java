// Stand-in for TrivialDrive's IabHelper (Google Play in-app billing v3 helper): a store that sells nothing unless a test's own call sets the next purchase.
package com.android.trivialdrives.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every answer is posted to the main Looper, as the helper calls back after its service replies.
 * The store is one per process (static): its catalog, the purchases the user owns and the next
 * purchase that a test has set. By default a purchase flow ends as cancelled by the user (-1005).
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    private static final Map<String, SkuDetails> catalog = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static String[] nextPurchase;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface QuerySkuDetailsFinishedListener {
        void onQuerySkuDetailsFinished(IabResult result, List<SkuDetails> skuDetails);
    }

    /** Nothing is bound and no signature is checked here, so neither argument is kept. */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /** Test hook: the next purchase flow succeeds with an order of these ids and this signature. */
    public static synchronized void setNextPurchase(String orderId, String purchaseToken, String signature) {
        nextPurchase = new String[] {orderId, purchaseToken, signature};
    }

    /** Test hook: the store lists this product. */
    public static synchronized void addSkuDetails(SkuDetails skuDetails) {
        catalog.put(skuDetails.getItemType() + ":" + skuDetails.getSku(), skuDetails);
    }

    /** Test hook: the user owns this purchase until it is consumed. */
    public static synchronized void addOwnedPurchase(Purchase purchase) {
        owned.add(purchase);
    }

    /** Test hook: empties the catalog and the owned purchases and drops a next purchase not used. */
    public static synchronized void reset() {
        catalog.clear();
        owned.clear();
        nextPurchase = null;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Setup always succeeds here. TrivialDrive's helper reports setup failures through this
        // listener.
        post(() -> listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")));
    }

    /** Nothing is bound, so there is nothing to release. */
    public void disposeWhenFinished() {
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData, Bundle extras) {
        // requestCode and extras are ignored, because no store screen is started.
        purchase(act, ITEM_TYPE_INAPP, sku, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData, Bundle extras) {
        purchase(act, ITEM_TYPE_SUBS, sku, listener, extraData);
    }

    /**
     * The store's answer goes straight to the purchase listener: this stand-in launches no store
     * screen, so no activity result is its own.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory;
        synchronized (IabHelper.class) {
            inventory = new Inventory(owned);
        }
        post(() -> listener.onQueryInventoryFinished(
                new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory));
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        boolean consumed = false;
        synchronized (IabHelper.class) {
            // Subscriptions are consumed here too. TrivialDrive's helper reports an error for any
            // purchase that is not inapp.
            for (Purchase p : owned) {
                if (p.getToken().equals(purchase.getToken())) {
                    owned.remove(p);
                    consumed = true;
                    break;
                }
            }
        }
        final IabResult result = consumed
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku());
        post(() -> listener.onConsumeFinished(purchase, result));
    }

    /** Lists the products the store holds among the in-app and the subscription skus asked for. */
    public void getSkuDetails(List<String> inAppSkus, List<String> subsSkus,
                              final QuerySkuDetailsFinishedListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        synchronized (IabHelper.class) {
            for (SkuDetails details : catalog.values()) {
                List<String> asked = ITEM_TYPE_SUBS.equals(details.getItemType()) ? subsSkus : inAppSkus;
                if (asked != null && asked.contains(details.getSku())) {
                    found.add(details);
                }
            }
        }
        post(() -> listener.onQuerySkuDetailsFinished(
                new IabResult(BILLING_RESPONSE_RESULT_OK, "Sku details query successful."), found));
    }

    /**
     * This stub has no setup check. TrivialDrive's helper throws IllegalStateException for calls
     * made before setup has finished.
     */
    private void purchase(Activity act, String itemType, String sku,
                          final OnIabPurchaseFinishedListener listener, String developerPayload) {
        IabResult result;
        Purchase purchase = null;
        synchronized (IabHelper.class) {
            String[] order = nextPurchase;
            nextPurchase = null;
            if (order == null) {
                result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
            } else {
                try {
                    JSONObject json = new JSONObject()
                            .put("orderId", order[0])
                            .put("packageName", act.getPackageName())
                            .put("productId", sku)
                            .put("purchaseTime", System.currentTimeMillis())
                            .put("developerPayload", developerPayload)
                            .put("purchaseToken", order[1])
                            .put("autoRenewing", ITEM_TYPE_SUBS.equals(itemType));
                    purchase = new Purchase(itemType, json.toString(), order[2]);
                    owned.add(purchase);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        final IabResult answer = result;
        final Purchase bought = purchase;
        post(() -> listener.onIabPurchaseFinished(answer, bought));
    }

    private void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
