// Stand-in for Samsung IAP's IapHelper: a store that sells nothing unless a test's own call sets the next purchase.
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every answer is posted to the main Looper. The store is one per process: its catalog, the
 * purchases the user owns and the next purchase that a test has set. By default a payment ends
 * as cancelled by the user (error code 1).
 */
public class IapHelper {
    private static final int ERROR_NONE = 0;
    private static final int ERROR_PAYMENT_IS_CANCELED = 1;
    /** This stand-in's code for purchase ids the user does not own. */
    private static final int ERROR_NOT_OWNED = -1000;

    private static IapHelper instance;
    private static final Map<String, ProductVo> catalog = new LinkedHashMap<>();
    private static final List<OwnedProductVo> owned = new ArrayList<>();
    private static String[] nextPurchase;
    private static boolean nextPurchaseConsumable;

    private IapHelper() {
    }

    public static synchronized IapHelper getInstance(Context context) {
        if (instance == null) {
            instance = new IapHelper();
        }
        return instance;
    }

    /** Test hook: the next payment succeeds with a purchase of these ids. */
    public static synchronized void setNextPurchase(String purchaseId, String paymentId, boolean consumable) {
        nextPurchase = new String[] {purchaseId, paymentId};
        nextPurchaseConsumable = consumable;
    }

    /** Test hook: the store lists this product. */
    public static synchronized void addProduct(ProductVo product) {
        catalog.put(product.getItemId(), product);
    }

    /** Test hook: empties the catalog and the owned purchases and drops a next purchase not used. */
    public static synchronized void reset() {
        catalog.clear();
        owned.clear();
        nextPurchase = null;
    }

    /** The purchase carries the pass-through parameter back, as the store keeps it with the order. */
    public void startPayment(String itemId, String passThroughParam, boolean showSuccessDialog,
                             final OnPaymentListener listener) {
        ErrorVo error;
        PurchaseVo purchase = null;
        synchronized (IapHelper.class) {
            String[] order = nextPurchase;
            nextPurchase = null;
            if (order == null) {
                error = new ErrorVo(ERROR_PAYMENT_IS_CANCELED, "Payment canceled");
            } else {
                try {
                    String json = new JSONObject()
                            .put("itemId", itemId)
                            .put("type", "item")
                            .put("consumable", nextPurchaseConsumable)
                            .put("purchaseId", order[0])
                            .put("paymentId", order[1])
                            .put("purchaseDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                            .put("passThroughParam", passThroughParam)
                            .toString();
                    purchase = new PurchaseVo(json);
                    owned.add(new OwnedProductVo(json));
                    error = new ErrorVo(ERROR_NONE, "");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        final ErrorVo answer = error;
        final PurchaseVo bought = purchase;
        post(() -> listener.onPayment(answer, bought));
    }

    /** @param productType "item" for the purchases of items */
    public void getOwnedList(String productType, final OnGetOwnedListListener listener) {
        final ArrayList<OwnedProductVo> list = new ArrayList<>();
        synchronized (IapHelper.class) {
            for (OwnedProductVo product : owned) {
                // The type is matched exactly, so "all" lists nothing here. In Samsung IAP, "all"
                // lists both items and subscriptions.
                if (product.getType().equals(productType)) {
                    list.add(product);
                }
            }
        }
        // The answer always reports no error. Samsung IAP can report a failed request here.
        post(() -> listener.onGetOwnedProducts(new ErrorVo(ERROR_NONE, ""), list));
    }

    /** @param purchaseIds comma-separated; fails when one of them is no consumable the user owns */
    public void consumePurchasedItems(String purchaseIds, final OnConsumePurchasedItemsListener listener) {
        final ArrayList<ConsumeVo> consumed = new ArrayList<>();
        List<String> ids = Arrays.asList(purchaseIds.split(","));
        ErrorVo error = new ErrorVo(ERROR_NONE, "");
        synchronized (IapHelper.class) {
            for (String id : ids) {
                OwnedProductVo found = null;
                for (OwnedProductVo product : owned) {
                    if (product.getPurchaseId().equals(id) && product.getIsConsumable()) {
                        found = product;
                    }
                }
                if (found == null) {
                    error = new ErrorVo(ERROR_NOT_OWNED, "Not owned: " + id);
                } else {
                    owned.remove(found);
                    consumed.add(new ConsumeVo(id));
                }
            }
        }
        final ErrorVo answer = error;
        post(() -> listener.onConsumePurchasedItems(answer, consumed));
    }

    /** @param itemIds comma-separated */
    public void getProductsDetails(String itemIds, final OnGetProductsDetailsListener listener) {
        final ArrayList<ProductVo> products = new ArrayList<>();
        synchronized (IapHelper.class) {
            for (String id : itemIds.split(",")) {
                ProductVo product = catalog.get(id);
                if (product != null) {
                    products.add(product);
                }
            }
        }
        post(() -> listener.onGetProducts(new ErrorVo(ERROR_NONE, ""), products));
    }

    /** Nothing is bound, so there is nothing to release. */
    public void dispose() {
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
