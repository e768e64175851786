// Stand-in for Amazon Appstore IAP's PurchasingService: an Appstore with no signed-in user and no sale unless a test's own calls set them.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each request answers the registered listener on the main Looper. Without a user (set by a test)
 * the user data, purchase updates and purchases fail; a purchase of a product in the catalog
 * fails (the user closed the dialog) unless a test has set the next purchase, and its receipt
 * stays in the purchase updates until it is fulfilled.
 */
public final class PurchasingService {
    private static PurchasingListener listener;
    private static String userId;
    private static String marketplace;
    private static final Map<String, Product> catalog = new HashMap<>();
    private static final Map<String, Receipt> unfulfilled = new LinkedHashMap<>();
    private static String nextReceiptId;

    private PurchasingService() {
    }

    public static synchronized void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    /** Test hook: signs this user in to the Appstore. */
    public static synchronized void setUser(String user, String userMarketplace) {
        userId = user;
        marketplace = userMarketplace;
    }

    /** Test hook: the Appstore sells this product. */
    public static synchronized void addProduct(Product product) {
        catalog.put(product.getSku(), product);
    }

    /** Test hook: the next purchase succeeds with a receipt of this id. */
    public static synchronized void setNextPurchase(String receiptId) {
        nextReceiptId = receiptId;
    }

    /** Test hook: signs the user out, empties the catalog and drops receipts and the next purchase. */
    public static synchronized void reset() {
        userId = null;
        marketplace = null;
        catalog.clear();
        unfulfilled.clear();
        nextReceiptId = null;
    }

    public static synchronized RequestId getUserData() {
        RequestId requestId = new RequestId();
        UserDataResponse response = userId == null
                ? new UserDataResponse(requestId, UserDataResponse.RequestStatus.FAILED, null)
                : new UserDataResponse(requestId, UserDataResponse.RequestStatus.SUCCESSFUL, userData());
        answer(l -> l.onUserDataResponse(response));
        return requestId;
    }

    public static synchronized RequestId getProductData(Set<String> skus) {
        Map<String, Product> available = new HashMap<>();
        Set<String> unavailable = new HashSet<>();
        for (String sku : skus) {
            Product product = catalog.get(sku);
            if (product == null) {
                unavailable.add(sku);
            } else {
                available.put(sku, product);
            }
        }
        ProductDataResponse response = new ProductDataResponse(
                ProductDataResponse.RequestStatus.SUCCESSFUL, unavailable, available);
        answer(l -> l.onProductDataResponse(response));
        // A fresh id that no response carries, unlike Amazon, which answers with the id it
        // returned.
        return new RequestId();
    }

    /** All unfulfilled receipts come in one page, whether or not reset asks from the start. */
    public static synchronized RequestId getPurchaseUpdates(boolean reset) {
        RequestId requestId = new RequestId();
        PurchaseUpdatesResponse response = userId == null
                ? new PurchaseUpdatesResponse(requestId, PurchaseUpdatesResponse.RequestStatus.FAILED,
                        userData(), new ArrayList<>(), false)
                : new PurchaseUpdatesResponse(requestId, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
                        userData(), new ArrayList<>(unfulfilled.values()), false);
        answer(l -> l.onPurchaseUpdatesResponse(response));
        return requestId;
    }

    public static synchronized RequestId purchase(String sku) {
        RequestId requestId = new RequestId();
        Product product = catalog.get(sku);
        PurchaseResponse.RequestStatus status;
        Receipt receipt = null;
        if (userId == null) {
            status = PurchaseResponse.RequestStatus.FAILED;
        } else if (product == null) {
            status = PurchaseResponse.RequestStatus.INVALID_SKU;
        } else if (nextReceiptId == null) {
            status = PurchaseResponse.RequestStatus.FAILED;
        } else {
            receipt = new Receipt(nextReceiptId, sku, product.getProductType(), new Date(), null);
            nextReceiptId = null;
            unfulfilled.put(receipt.getReceiptId(), receipt);
            status = PurchaseResponse.RequestStatus.SUCCESSFUL;
        }
        PurchaseResponse response = new PurchaseResponse(requestId, status, userData(), receipt);
        answer(l -> l.onPurchaseResponse(response));
        return requestId;
    }

    /** A fulfilled receipt leaves the purchase updates. */
    public static synchronized void notifyFulfillment(String receiptId, FulfillmentResult fulfillmentResult) {
        if (fulfillmentResult == FulfillmentResult.FULFILLED) {
            unfulfilled.remove(receiptId);
        }
    }

    private static UserData userData() {
        return new UserData(userId, marketplace);
    }

    private interface Answer {
        void to(PurchasingListener listener);
    }

    /** Answers the listener registered when the request was made; none registered, none answered. */
    private static void answer(Answer answer) {
        final PurchasingListener target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> answer.to(target));
        }
    }
}
