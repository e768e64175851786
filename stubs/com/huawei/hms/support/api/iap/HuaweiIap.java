// Stand-in for Huawei HMS 2.x in-app payments (IAP): a store that sells nothing unless a test's own call sets the next purchase.
package com.huawei.hms.support.api.iap;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.support.api.entity.iap.SkuDetail;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every answer is posted to the main Looper. The store is one per process: its catalog, the
 * purchases the user owns and the next purchase that a test has set. By default a payment ends
 * as cancelled by the user. Only in-app products can be consumed.
 */
public class HuaweiIap {
    public static final int PRICE_TYPE_INAPP = 0;
    public static final int PRICE_TYPE_SUBS = 2;

    public static final int RESULT_OK = 0;
    public static final int RESULT_CANCELED = 1;
    /** This stand-in's code for a purchase token the user does not own as an in-app product. */
    public static final int RESULT_NOT_OWNED = 2;

    public interface SkuDetailListener {
        void onResult(int returnCode, List<SkuDetail> skuDetails);
    }

    public interface BuyListener {
        void onResult(int returnCode, BuyResultInfo info);
    }

    public interface PurchasesListener {
        void onResult(int returnCode, List<BuyResultInfo> purchases);
    }

    public interface ConsumeListener {
        void onResult(int returnCode);
    }

    private static final Map<String, SkuDetail> catalog = new LinkedHashMap<>();
    /** purchase token to the purchase and its price type */
    private static final Map<String, Object[]> owned = new LinkedHashMap<>();
    private static String[] nextPurchase;

    private HuaweiIap() {
    }

    /** Test hook: the store lists this product. */
    public static synchronized void addSkuDetail(SkuDetail skuDetail) {
        catalog.put(skuDetail.priceType + ":" + skuDetail.productId, skuDetail);
    }

    /** Test hook: the next payment succeeds with an order of these ids and this signature. */
    public static synchronized void setNextPurchase(String orderId, String purchaseToken, String signature) {
        nextPurchase = new String[] {orderId, purchaseToken, signature};
    }

    /** Test hook: empties the catalog and the owned purchases and drops a next purchase not used. */
    public static synchronized void reset() {
        catalog.clear();
        owned.clear();
        nextPurchase = null;
    }

    public static void getSkuDetail(Activity activity, List<String> productIds, int priceType, final SkuDetailListener listener) {
        final List<SkuDetail> found = new ArrayList<>();
        synchronized (HuaweiIap.class) {
            for (String productId : productIds) {
                SkuDetail detail = catalog.get(priceType + ":" + productId);
                if (detail != null) {
                    found.add(detail);
                }
            }
        }
        post(() -> listener.onResult(RESULT_OK, found));
    }

    /** Shows no screen; the purchase carries the developer payload back. */
    public static void buy(Activity activity, String productId, int priceType, String developerPayload,
                           final BuyListener listener) {
        BuyResultInfo info = null;
        synchronized (HuaweiIap.class) {
            String[] order = nextPurchase;
            nextPurchase = null;
            if (order != null) {
                try {
                    String json = new JSONObject()
                            .put("orderId", order[0])
                            .put("packageName", activity.getPackageName())
                            .put("productId", productId)
                            .put("purchaseTime", System.currentTimeMillis())
                            .put("purchaseToken", order[1])
                            .put("developerPayload", developerPayload)
                            .put("autoRenewing", priceType == PRICE_TYPE_SUBS)
                            .toString();
                    info = new BuyResultInfo(json, order[2]);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                owned.put(order[1], new Object[] {info, priceType});
            }
        }
        final BuyResultInfo bought = info;
        post(() -> listener.onResult(bought != null ? RESULT_OK : RESULT_CANCELED, bought));
    }

    public static void getPurchases(Activity activity, int priceType, final PurchasesListener listener) {
        final List<BuyResultInfo> list = new ArrayList<>();
        synchronized (HuaweiIap.class) {
            for (Object[] purchase : owned.values()) {
                if ((int) purchase[1] == priceType) {
                    list.add((BuyResultInfo) purchase[0]);
                }
            }
        }
        post(() -> listener.onResult(RESULT_OK, list));
    }

    public static void consume(Activity activity, String purchaseToken, final ConsumeListener listener) {
        final int code;
        synchronized (HuaweiIap.class) {
            Object[] purchase = owned.get(purchaseToken);
            if (purchase != null && (int) purchase[1] == PRICE_TYPE_INAPP) {
                owned.remove(purchaseToken);
                code = RESULT_OK;
            } else {
                code = RESULT_NOT_OWNED;
            }
        }
        post(() -> listener.onResult(code));
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
