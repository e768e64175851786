/*
 * Adapts the Samsung in-app purchase helper (IapHelper) to the wrapper's payment client interface.
 * Each helper callback becomes a wrapper exception plus converted purchase or product objects.
 * init creates the helper once, and queryPurchases, consume and querySkuDetails create it
 * themselves if it is still null, so they also work when init was never called. purchaseFlow
 * stores its listener in a field and uses purchaseState to let only one payment run at a time.
 * onPurchasesUpdated delivers the result and frees that slot. The other operations answer straight
 * to the listener passed in, and acknowledgePurchase answers synchronously without touching the
 * helper.
 */
package com.syvitia.wrapper.sdk.payment.flow.client.samsung;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.syvitia.wrapper.sdk.error.IGGException;
import com.syvitia.wrapper.sdk.error.IGGWrapperException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.wrapper.sdk.payment.bean.IGGPaymentClientSkuDetails;
import com.syvitia.wrapper.sdk.payment.flow.client.IIGGPaymentClient;
import com.syvitia.wrapper.sdk.payment.flow.client.listener.IGGPaymentClientAcknowledgePurchaseListener;
import com.syvitia.wrapper.sdk.payment.flow.client.listener.IGGPaymentClientConsumePurchaseListener;
import com.syvitia.wrapper.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.wrapper.sdk.payment.flow.client.listener.IGGPaymentClientPurchasedListener;
import com.syvitia.wrapper.sdk.payment.flow.client.listener.IGGPaymentClientQueryPurchasesListener;
import com.syvitia.wrapper.sdk.payment.flow.client.listener.IGGPaymentClientQuerySkuDetailsResponseListener;
import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.List;

import static com.syvitia.wrapper.sdk.error.utils.IGGWrapperExceptionUtils.instantiatedIGGException;

public class SamsungPaymentClient implements IIGGPaymentClient {
    private static final String TAG = "SamsungPaymentClient";
    // 初始化状态 2：初始化中; 3：初始化完成
    private int initState = 1;
    // 初始化监听
    private IGGPaymentClientInitializeListener paymentClientInitializeListener;

    // 购买状态 4：购买中; 5：购买完成
    private int purchaseState = 5;
    // 购买监听
    private IGGPaymentClientPurchasedListener purchasedListener;

    /**
     * Context passed to IapHelper.getInstance on every path that creates the helper.
     */
    private Activity activity;

    public SamsungPaymentClient(Activity activity) {
        this.activity = activity;
    }

    private interface IGGPaymentOrderSignListener {
        void onPaymentOrderSignFinished(IGGException exception, String orderSign);
    }

    /**
     * Created by iapHelperInit, either from init or when the query, consume and product-details
     * methods find it null; destroy disposes it.
     */
    private IapHelper iapHelper = null;

    private static HelperDefine.OperationMode IAP_MODE = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;

    @Override
    public void init(final IGGPaymentClientInitializeListener paymentClientInitializeListener) {
        // init runs once per instance: initState starts at 1 and, once it reaches 3, is never
        // changed again. Any later call, or a call made while the state is 2, only logs a warning
        // and never notifies its listener.
        if (initState == 3 || initState == 2) {
            Log.w(TAG, "Developer Error!");
            return;
        }
        // Helper creation is synchronous, so the state passes from 2 to 3 within this one call and
        // success is reported as soon as getInstance returns.
        initState = 2;
        // Stored before the helper is created so that onInitialized can reach it.
        this.paymentClientInitializeListener = paymentClientInitializeListener;
        iapHelperInit();
        initState = 3;
        onInitialized(IGGWrapperException.noneException());
    }

    private void onInitialized(IGGWrapperException exception) {
        // A null listener is allowed; the result is then dropped.
        if (paymentClientInitializeListener != null) {
            paymentClientInitializeListener.onInitialized(exception);
        }
    }

    private void iapHelperInit() {
        Log.d(TAG, "IAP_MODE:" + IAP_MODE.name());
        iapHelper = IapHelper.getInstance(activity);
    }

    @Override
    public void purchaseFlow(String productId, String contentId, String gameUserId, String developPayload, String orderNumber, IGGPaymentClientPurchasedListener purchasedListener) {
        Log.d(TAG, "purchaseFlow developPayload:" + developPayload);
        // Only one payment may be in flight. While purchaseState is 4, a second call is rejected
        // at once with exception "-2" and null purchases, and the first call's stored listener is
        // left in place.
        if (purchaseState == 4) {
            purchasedListener.onPurchased(IGGWrapperException.exception("-2"), null);
            return;
        }
        // Set to 4 before startPayment and set back to 5 only in onPurchasesUpdated, so every
        // branch of the payment callback must end there or all further purchases stay blocked.
        purchaseState = 4;
        // Kept in a field because the result arrives later through onPurchasesUpdated, which reads
        // the field rather than this parameter.
        this.purchasedListener = purchasedListener;

        Log.d(TAG, "Samsung pay orderNumber:" + orderNumber);
        // orderNumber is sent as the pass-through value so that the callback can match the
        // returned purchase against this order.
        iapHelper.startPayment(productId, orderNumber, false, new OnPaymentListener() {
            @Override
            public void onPayment(ErrorVo errorVO, PurchaseVo purchaseVo) {
                if (errorVO != null) {
                    Log.d(TAG, errorVO.dump());
                    // Code 0 (logged as IAP_ERROR_NONE) means the payment went through, but the
                    // purchase is accepted only if its pass-through value equals orderNumber.
                    if (errorVO.getErrorCode() == 0) {
                        Log.d(TAG, "Samsung pay queryPurchases IAP_ERROR_NONE" + orderNumber + "====" + purchaseVo.getPassThroughParam());
                        // Example: orderNumber "A1" with pass-through "A1" yields a one-element
                        // purchase list; a null orderNumber, a null pass-through or "A2" all lead
                        // to the mismatch error 120908.
                        if (orderNumber != null && purchaseVo.getPassThroughParam() != null && orderNumber.equals(purchaseVo.getPassThroughParam())) {
                            // Wrapped in a list because convertPurchases and the listener both
                            // work on lists.
                            List<PurchaseVo> purchases = new ArrayList<>();
                            purchases.add(purchaseVo);
                            onPurchasesUpdated(IGGWrapperException.noneException(), convertPurchases(purchases));
                        } else {
                            Log.e(TAG, "passThroughParam is mismatched!");
                            onPurchasesUpdated(instantiatedIGGException("120908", "10"), null);
                        }
                    } else if (errorVO.getErrorCode() == 1) {
                        // Code 1, logged as a cancelled payment, maps to exception "-3".
                        Log.d(TAG, "Samsung pay queryPurchases IAP_PAYMENT_IS_CANCELED " + errorVO.getErrorCode());
                        onPurchasesUpdated(IGGWrapperException.exception("-3"), null);
                    } else if (errorVO.getErrorCode() == -1090) {
                        // Code -1090, logged as another operation running, maps to exception "-4".
                        Log.e(TAG, "Samsung pay queryPurchases IAP_ERROR_ANOTHER_OPERATION_RUNNING " + errorVO.getErrorCode());
                        onPurchasesUpdated(IGGWrapperException.exception("-4"), null);
                    } else {
                        // Any other helper code is attached to error 120907 so that the caller can
                        // see the original value.
                        Log.d(TAG, "Samsung pay queryPurchases Other Error " + errorVO.getErrorCode());
                        onPurchasesUpdated(instantiatedIGGException("120907", "10",errorVO.getErrorCode()), null);
                    }
                } else {
                    // A missing ErrorVo gives error 120901, with no helper code attached.
                    onPurchasesUpdated(instantiatedIGGException("120901", "10"), null);
                }
            }
        });
    }

    private void onPurchasesUpdated(IGGWrapperException exception, List<IGGPaymentClientPurchase> clientPurchaseList) {
        // The finally block resets purchaseState even if the listener throws or is null, so the
        // next purchaseFlow is not locked out.
        try {
            if (purchasedListener != null) {
                purchasedListener.onPurchased(exception, clientPurchaseList);
            }
        } finally {
            purchaseState = 5;
        }
    }

    private List<IGGPaymentClientPurchase> convertPurchases(List<PurchaseVo> list) {
        // Null input gives null output. Otherwise, entries whose IGGPaymentClientPurchase
        // constructor throws are logged and skipped, so the result can be shorter than the input.
        if (list == null)
            return null;
        List<IGGPaymentClientPurchase> clientPurchaseList = new java.util.ArrayList<>();
        for (PurchaseVo purchase : list) {
            try {
                clientPurchaseList.add(new IGGPaymentClientPurchase(purchase));
            } catch (Exception e) {
                Log.e(TAG, "Convert Purchases", e);
            }
        }
        return clientPurchaseList;
    }

    @Override
    public void queryPurchases(final IGGPaymentClientQueryPurchasesListener listener) {
        Log.d(TAG, "Samsung pay queryPurchases");
        // Creating the helper here lets this query work even if init was never called.
        if (iapHelper == null)
            iapHelperInit();
        Log.d(TAG, "Samsung pay queryPurchases iapHelper != null");
        // Asks the helper for owned products of type "item"; the answer arrives asynchronously in
        // the callback below.
        iapHelper.getOwnedList("item", new OnGetOwnedListListener() {
            @Override
            public void onGetOwnedProducts(ErrorVo errorVO, ArrayList<OwnedProductVo> ownedList) {
                Log.d(TAG, "Samsung iapHelper.getOwnedList errorVO.getErrorCode():" + errorVO.getErrorCode());
                // Only code 0 leads to the owned list being examined.
                if (errorVO != null && errorVO.getErrorCode() == 0) {
                    if (ownedList != null && ownedList.size() > 0) {
                        Log.d(TAG, "Samsung iapHelper.getOwnedList size:" + ownedList.size());
                        List<OwnedProductVo> consumableItems = new ArrayList<OwnedProductVo>();
                        for (OwnedProductVo product : ownedList) {
                            Log.d(TAG, "Samsung iapHelper.getOwnedList product:" + product.getJsonString());
                            // Only consumable owned products are reported; all others are dropped
                            // here.
                            if (product.getIsConsumable()) {
                                Log.d(TAG, "Samsung iapHelper.getOwnedList Consumable product:" + product.getJsonString());
                                consumableItems.add(product);
                            }
                        }
                        // Success with nothing to report gives a null list rather than an empty
                        // one, here and when the owned list is empty or null. Example: three owned
                        // products with one consumable give a one-element list, while none
                        // consumable gives null.
                        if (consumableItems.size() > 0) {
                            listener.onQueryPurchasesFinished(IGGWrapperException.noneException(), resultConvertPurchases(consumableItems));
                        } else {
                            listener.onQueryPurchasesFinished(IGGWrapperException.noneException(), null);
                        }
                    } else {
                        listener.onQueryPurchasesFinished(IGGWrapperException.noneException(), null);
                    }
                } else if (errorVO != null && errorVO.getErrorCode() == -1090) {
                    // -1090 maps to its own error 120910. Every other failure, including -1002,
                    // becomes 120903, with the helper code attached whenever an ErrorVo exists.
                    listener.onQueryPurchasesFinished(instantiatedIGGException("120910", "20",errorVO.getErrorCode()), null);
                } else if (errorVO != null && errorVO.getErrorCode() == -1002) {
                    listener.onQueryPurchasesFinished(instantiatedIGGException("120903", "20",errorVO.getErrorCode()), null);
                } else if (errorVO != null) {
                    listener.onQueryPurchasesFinished(instantiatedIGGException("120903", "20",errorVO.getErrorCode()), null);
                } else {
                    // A missing ErrorVo gives 120903 with no helper code.
                    listener.onQueryPurchasesFinished(instantiatedIGGException("120903", "20"), null);
                }
            }
        });
    }

    private List<IGGPaymentClientPurchase> resultConvertPurchases(List<OwnedProductVo> purchases) {
        // Unlike convertPurchases, a null input gives an empty list; failed conversions are logged
        // and skipped.
        List<IGGPaymentClientPurchase> clientPurchaseList = new ArrayList<IGGPaymentClientPurchase>();
        if (purchases != null) {
            for (OwnedProductVo purchase : purchases) {
                try {
                    clientPurchaseList.add(new IGGPaymentClientPurchase(purchase));
                } catch (Exception e) {
                    Log.e(TAG, "Convert SkuDetails", e);
                }
            }
        }
        return clientPurchaseList;
    }

    @Override
    public void acknowledgePurchase(IGGPaymentClientPurchase purchase, String developPayload, final IGGPaymentClientAcknowledgePurchaseListener listener) {
        // Success is reported at once and synchronously, without any helper call, and the purchase
        // and payload are not read.
        listener.onAcknowledgeFinished(IGGWrapperException.noneException());
    }

    @Override
    public void consume(IGGPaymentClientPurchase purchase, String developerPayload, final IGGPaymentClientConsumePurchaseListener listener) {
        Log.d(TAG, "Samsung pay consume isConsumable:" + purchase.isConsumable());
        // Only consumable purchases reach the helper; the else branch reports error 120912 without
        // calling it.
        if (purchase.isConsumable()) {
            if (iapHelper == null)
                iapHelperInit();
            Log.d(TAG, "Samsung pay consume item:" + purchase.getSku());

            // The consume is keyed by the purchase id, not by the sku, which is only logged; the
            // result comes back asynchronously.
            iapHelper.consumePurchasedItems(purchase.getPurchaseId(), new OnConsumePurchasedItemsListener() {
                @Override
                public void onConsumePurchasedItems(ErrorVo errorVo, ArrayList<ConsumeVo> consumeList) {
                    if (errorVo != null) {
                        Log.d(TAG, "Samsung pay consume errorVO.getErrorCode():" + errorVo.getErrorCode());
                        // Every outcome hands back the same purchase so the caller can tell which
                        // one finished. 0 is success, -1090 gives 120909, other codes give 120906
                        // with the code attached, and a null ErrorVo gives 120906 without it.
                        if (errorVo.getErrorCode() == 0) {
                            listener.onConsumeFinished(IGGWrapperException.noneException(), purchase);
                        } else if (errorVo != null && errorVo.getErrorCode() == -1090) {
                            listener.onConsumeFinished(instantiatedIGGException("120909", "20", errorVo.getErrorCode()), purchase);
                        } else {
                            listener.onConsumeFinished(instantiatedIGGException("120906", "20", errorVo.getErrorCode()), purchase);
                        }
                    } else {
                        listener.onConsumeFinished(instantiatedIGGException("120906", "20"), purchase);
                    }
                }
            });
        }else {
            listener.onConsumeFinished(instantiatedIGGException("120912", "20"), purchase);
        }
    }

    @Override
    public void querySkuDetails(List<String> SkuList, List<String> subList, final IGGPaymentClientQuerySkuDetailsResponseListener listener) {
        if (iapHelper == null)
            iapHelperInit();
        Log.i(TAG, "querySkuDetails====== inAppSkus.size:"+SkuList.toString());
        // 拼接为逗号分隔的商品 ID
        String itemId = "";
        // Joins the ids by appending each one plus a comma, then trims the final character:
        // ["a","b"] becomes "a,b," and then "a,b".
        for (int i = 0; i < SkuList.size(); i++) {
            itemId = itemId + SkuList.get(i)+",";
        }
        // The non-empty check keeps substring from running on "", where length-1 would be -1; an
        // empty SkuList therefore sends "" to the helper.
        if (itemId != null && !itemId.equals("")) {
            itemId = itemId.substring(0,itemId.length()-1);
        }
        Log.i(TAG, "querySkuDetails====== itemsid:"+itemId);
        iapHelper.getProductsDetails(itemId, new OnGetProductsDetailsListener() {
            @Override
            public void onGetProducts(ErrorVo errorVo, ArrayList<ProductVo> productList) {
                Log.i(TAG, "getProductsDetails errorVO.getErrorCode():" + (errorVo != null ? errorVo.getErrorCode() : null));
                // The null test in the loop condition makes this logging loop skip a null product
                // list.
                for(int i=0;productList != null && i<productList.size();i++){
                    Log.i(TAG, productList.get(i).getJsonString());
                }
                if (errorVo != null) {
                    // Only code 0 returns details. -1090 gives 120911, other codes give 120902
                    // with the code attached, and a null ErrorVo gives 120902 without it; every
                    // failure passes a null list.
                    if (errorVo.getErrorCode() == 0) {
                        listener.onSkuDetailsResponse(IGGWrapperException.noneException(), convertSkuDetails(productList));
                    } else if (errorVo != null && errorVo.getErrorCode() == -1090) {
                        listener.onSkuDetailsResponse(instantiatedIGGException("120911", "20", errorVo.getErrorCode()), null);
                    } else {
                        listener.onSkuDetailsResponse(instantiatedIGGException("120902", "20", errorVo.getErrorCode()), null);
                    }
                } else {
                    listener.onSkuDetailsResponse(instantiatedIGGException("120902", "20"), null);

                }
            }
        });
    }

    private List<IGGPaymentClientSkuDetails> convertSkuDetails(List<ProductVo> skuDetails) {
        // Always returns a list, empty for null input; products whose IGGPaymentClientSkuDetails
        // constructor throws are logged and left out.
        List<IGGPaymentClientSkuDetails> clientSkuDetailsList = new ArrayList<IGGPaymentClientSkuDetails>();
        if (skuDetails != null) {
            for (ProductVo skuDetail : skuDetails) {
                try {
                    clientSkuDetailsList.add(new IGGPaymentClientSkuDetails(skuDetail));
                } catch (Exception e) {
                    Log.e(TAG, "Convert SkuDetails", e);
                }
            }
        }
        return clientSkuDetailsList;
    }

    @Override
    public void destroy() {
        // Disposes the helper only if one was created; before that, destroy does nothing.
        if (iapHelper != null)
            iapHelper.dispose();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Always returns false: this client handles no activity results.
        return false;
    }
}
