/*
 * Runs Amazon in-app purchasing: it loads game items and the user's purchase limit from the
 * backend, collects Amazon product data that arrives in batches, starts purchases for known SKUs,
 * and submits receipts to the gateway before telling Amazon they are fulfilled. The isLoadItemsEnd
 * flag spans loadItems and getValidPurchaseForSkus: a load clears it, and it is set again when
 * every batch has arrived, on a backend error, or in PurchasePrepare. Results go to the listener
 * given to initialize, which must be set before product or receipt callbacks arrive. Payloads are
 * kept in local storage keyed by receipt id plus Amazon user id, so a receipt submitted again
 * reuses its first payload.
 */
package com.syvitia.sdk.payment.amazon_iap;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.syvitia.wrapper.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGGatewayPayload;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.service.PurchaseGatewayServiceAGImpl;
import com.syvitia.sdk.payment.service.PurchaseService;
import com.syvitia.sdk.payment.service.bean.IGGGameItemAndUserLimit;
import com.syvitia.sdk.payment.service.listener.SubmittalAmazonOfPurchaseFinishedListener;
import com.syvitia.sdk.service.PaymentServiceAGImpl;
import com.syvitia.sdk.service.listener.PaymentItemsAndUserLimitListener;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class IGGIapManager {

    public static final int IGGPaymentPurchaseLimitationNone = 0;

    public static final int IGGPaymentPurchaseLimitationUser = 1;

    public static final int IGGPaymentPurchaseLimitationDevice = 2;
    /**
     * Both is 3, the bitwise OR of the user value 1 and the device value 2.
     */
    public static final int IGGPaymentPurchaseLimitationBoth = 3;
    private static final String TAG = "IGGLapManager";
    /**
     * Batch size used to work out how many product-data deliveries one item list needs.
     */
    public static final int SEARCHPRECOUNT = 20;
    private int purchaseLimit = IGGPaymentPurchaseLimitationNone;
    private int itemCount;
    /**
     * Count of product batches still expected; getValidPurchaseForSkus lowers it once per batch.
     */
    private int searchTimes;
    /**
     * Starts true so the first loadItems may begin.
     */
    private AtomicBoolean isLoadItemsEnd = new AtomicBoolean(true);
    private PurchaseService service;
    /**
     * Accumulates Amazon products by SKU; pay only accepts SKUs found here.
     */
    private Map<String, Product> productData;
    private LocalStorage localStorage;
    private String gameId;
    private String iggId;
    private final Context context;
    private IGGUserIapData userIapData;
    private IGGPurchaseListener purchaseListener;
    private static final String PAYLOAD_INFO_CACHE = "payload_info_cache.tmp";
    /**
     * Payload from the most recent pay call, used only when a receipt has no stored payload yet.
     */
    private IGGPaymentPayload customPayload;

    public IGGIapManager(Activity context, String gameId,String iggId) {
        this.gameId = gameId;
        this.iggId = iggId;
        this.context = context;
        localStorage = new LocalStorage(context, PAYLOAD_INFO_CACHE);
        productData = new HashMap<>();
        service = new PurchaseGatewayServiceAGImpl();
    }

    public void initialize(IGGPurchaseListener listener){
        this.purchaseListener = listener;
    }

    public void loadItems(PaymentItemsListener listener) {
        loadItems("amazonmobile", listener);
    }

    public void loadItems(String channel, PaymentItemsListener listener) {
        // Once products are known, no reload happens: the listener gets 120405 with subcode 101
        // and a null list until dispose clears the map.
        if (productData != null && productData.size() > 0) {
            listener.onPaymentItemsLoadFinished(IGGExceptionUtils.instantiatedIGGException("120405", "10", 101), null);
            return;
        }
        // A load still waiting for its batches makes this call report 120405 with subcode 102.
        if (!isLoadItemsEnd.compareAndSet(true, false)) {
            LogUtils.d(TAG, "上次请求未结束，请等待结束后重新获取商品信息");
            listener.onPaymentItemsLoadFinished(IGGExceptionUtils.instantiatedIGGException("120405", "10", 102), null);
            return;
        }
        new PaymentServiceAGImpl().loadItemsAndUserLimit(iggId, channel, "", true, new PaymentItemsAndUserLimitListener() {
            @Override
            public void onPaymentItemsLoadFinished(IGGException exception, IGGGameItemAndUserLimit data) {
                if (exception.isOccurred()) {
                    // On error the flag is restored so a retry can start; on success it stays
                    // cleared until getValidPurchaseForSkus delivers the last batch.
                    isLoadItemsEnd.set(true);
                    listener.onPaymentItemsLoadFinished(exceptionWithError(exception), null);
                } else {
                    purchaseLimit = data.getPurchaseLimit();
                    itemCount = data.getIGGGameItems().size();
                    // Rounds up: 45 items give 45 / 20 = 2 with remainder 5, so 3 batches; 40
                    // items give exactly 2; no items give 0.
                    searchTimes = itemCount / SEARCHPRECOUNT;
                    if (itemCount % SEARCHPRECOUNT != 0) {
                        searchTimes++;
                    }
                    listener.onPaymentItemsLoadFinished(IGGException.noneException(), data.getIGGGameItems());
                }
            }
        });
    }

    public int getPurchaseLimit() {
        return purchaseLimit;
    }

    /**
     * A null id drops the cached user, while the same id keeps the existing object and ignores a
     * changed marketplace.
     */
    public void setAmazonUserId(String userId, String marketplace) {
        if (userId == null) {
            if (userIapData != null) {
                userIapData = null;
            }
        } else if (userIapData == null || !userId.equals(userIapData.getAmazonUserId())) {
            userIapData = reloadUserData(userId, marketplace);
        }
    }

    /**
     * Merges one batch. With 3 batches expected, the first two calls leave 2 and then 1, and the
     * third reaches 0, marks loading finished and hands the whole map to the listener; a call when
     * the count is already 0 delivers the map again.
     */
    public void getValidPurchaseForSkus(Map<String, Product> productsBySku) {
        productData.putAll(productsBySku);
        if (searchTimes != 0) {
            LogUtils.e(TAG, "searchTimes" + searchTimes);
            searchTimes--;
        }
        LogUtils.e(TAG, "second searchTimes:" + searchTimes);
        if (searchTimes == 0) {
            isLoadItemsEnd.set(true);
            purchaseListener.onIGGGetPurchaseProuduct(productData);

        }
    }

    public boolean isLoadItemsEnd() {
        return isLoadItemsEnd.get();
    }

    public boolean pay(String productId, IGGPaymentPayload gatewayPayload) {
        // The payload is stored even when the SKU is unknown; an unknown SKU returns false without
        // starting an Amazon purchase, so products must be loaded first.
        customPayload = gatewayPayload;
        if (productData.containsKey(productId)) {
            PurchasingService.purchase(productId);
            return true;
        }
        return false;
    }

    public void getUserData() {
        PurchasingService.getUserData();
    }
    public void getPurchaseUpdates(boolean reset){
        PurchasingService.getPurchaseUpdates(reset);
    }

    private String payload(String iggId, String receiptId, String amazonUserId) {
        // The key joins receipt id and Amazon user id; the first call generates and saves a
        // payload, and later calls, including the revoke path, return the saved one.
        String payLoad = localStorage.readString(receiptId + amazonUserId);
        if (TextUtils.isEmpty(payLoad)) {
            payLoad = IGGGatewayPayload.generateInAppItemPayload(iggId, IGGSDKConstant.OrderType.NORMAL, "", customPayload);
            localStorage.writeString(receiptId + amazonUserId, payLoad);
        }
        return payLoad;
    }

    public void handleConsumablePurchase(final Receipt receipt, final UserData userData) {
        try {
            // A canceled receipt is still submitted to the gateway through
            // revokeConsumablePurchase, but no listener callback follows.
            if (receipt.isCanceled()) {
                LogUtils.e(TAG, "Canceled receiptId:" + receipt.getReceiptId());
                revokeConsumablePurchase(receipt, userData);
            } else {
                LogUtils.i(TAG, "receiptId:" + receipt.getReceiptId());
                LogUtils.i(TAG, "userId:" + userData.getUserId());
                LogUtils.i(TAG, "iggId:" + iggId);
                LogUtils.i(TAG, "sku:" + receipt.getSku());
                service.submitAmazon(receipt.getReceiptId(), userData.getUserId(), gameId, iggId, receipt.getSku(), payload(iggId, receipt.getReceiptId(), userData.getUserId()), new SubmittalAmazonOfPurchaseFinishedListener() {
                    @Override
                    public void onIGGPurchaseSubmittalFinished(boolean isSubmittal, boolean isOK, String message) {
                        // Only a submission that both happened and succeeded reports finished. A
                        // rejected submission reports IGG_GATEWAY and still marks the receipt
                        // fulfilled, while a submission that never happened reports IGG_GATEWAY
                        // and leaves the receipt unfulfilled with Amazon.
                        if (isSubmittal && isOK) {
                            LogUtils.e(TAG, "------------PurchasingService.notifyFulfillment-----------------.");
                            PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                            LogUtils.i(TAG, "purchase success.");
                            purchaseListener.onIGGPurchaseFinished(receipt);
                        } else {
                            purchaseListener.onIGGPurchaseFailed(IGGPurchaseFailureType.IGG_GATEWAY, receipt.getSku());
                            if (isSubmittal && !isOK) {
                                PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                            }
                        }

                    }
                });

            }
        } catch (Throwable tr) {
            LogUtils.e(TAG, "Purchase cannot be completed, please retry");
            // Any error thrown while handling is reported as IAB_PURCHASE with the receipt's SKU,
            // or null when there is none.
            purchaseFailed(receipt != null && receipt.getSku() != null ? receipt.getSku() : null);
        }
    }


    public void handleReceipt(Receipt receipt, UserData userData) {
        // Only consumable receipts are handled; other product types are ignored.
        switch (receipt.getProductType()) {
            case CONSUMABLE:
                handleConsumablePurchase(receipt, userData);
                break;
        }
    }

    public void purchaseInvalidProductFailed(String sku) {
        LogUtils.e(TAG, "purchaseInvalidProductFailed sku:" + sku);
        purchaseListener.onIGGPurchaseFailed(IGGPurchaseFailureType.INVALID_PRODUCT_PURCHASE, sku);
    }

    public void purchaseFailed(String sku) {
        LogUtils.e(TAG, "purchaseFailed sku:" + sku);
        purchaseListener.onIGGPurchaseFailed(IGGPurchaseFailureType.IAB_PURCHASE, sku);
    }

    public IGGUserIapData getUserIapData() {
        return userIapData;
    }

    /**
     * Restores the loading flag so a new loadItems can start, then tells the listener which Amazon
     * preparation step failed.
     */
    public void PurchasePrepare(AmazonPreparingFailureType type, String message) {
        isLoadItemsEnd.set(true);
        purchaseListener.onIGGPurchasePreparingFailedFinished(type, message);
    }

    private void revokeConsumablePurchase(Receipt receipt, UserData userData) {
        service.submitAmazon(receipt.getReceiptId(), userData.getUserId(), gameId, iggId, receipt.getSku(), payload(iggId, receipt.getReceiptId(), userData.getUserId()), new SubmittalAmazonOfPurchaseFinishedListener() {
            @Override
            public void onIGGPurchaseSubmittalFinished(boolean isSubmittal, boolean isOK, String message) {
                LogUtils.e(TAG, "revokeConsumablePurchase  receiptId：" + message + " submit ");

            }
        });
    }

    private IGGUserIapData reloadUserData(String userId, String marketplace) {
        IGGUserIapData userData = new IGGUserIapData(userId, marketplace);
        return userData;
    }


    /**
     * Clearing products lets the next loadItems fetch again; the batch counter and loading flag
     * are left as they are.
     */
    public void dispose() {
        if (productData != null && productData.size() > 0) {
            productData.clear();
        }
    }

    private IGGException exceptionWithError(IGGException exception) {
        IGGException iggException = IGGException.exception(exception.getCode());
        int code;
        try {
            code = exception.getCodeInteger();
        } catch (Exception ex) {
            LogUtils.e(TAG, "", ex);
            code = 0;
        }

        // Backend codes 4000 and 6000 map to 120402, 5000 and 5001 to 120403, and anything else,
        // including a code that can't be parsed (taken as 0), to 120401; the original exception is
        // attached as the underlying one.
        return (code == 4000 || code == 6000) ? IGGException.exception("120402", "32").underlyingException(iggException)
                : (code == 5000 || code == 5001) ? IGGException.exception("120403", "20").underlyingException(iggException)
                : IGGException.exception("120401", "10").underlyingException(iggException);

    }


    /**
     * load items complete listener.
     */
    public interface PaymentItemsListener {

        /**
         * on load payment items finish.
         * @param exception error when load items
         * @param gameItem  item info list
         */
        void onPaymentItemsLoadFinished(IGGException exception, List<IGGGameItem> gameItem);

    }

    public interface IGGPurchaseListener {
        void onIGGPurchaseFailed(IGGPurchaseFailureType failureType, String sku);

        void onIGGGetPurchaseProuduct(Map<String, Product> productMap);

        void onIGGPurchaseFinished(Receipt receipt);

        void onIGGPurchasePreparingFailedFinished(AmazonPreparingFailureType failureType,String message);
    }

    public enum IGGPurchaseFailureType {
        IAB_SETUP,
        IAB_PURCHASE,
        INVALID_PRODUCT_PURCHASE,
        IGG_GATEWAY
    }

    public enum AmazonPreparingFailureType {
        GET_USER_DATA,
        GET_PRODUCT_DATA
    }
}
