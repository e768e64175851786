/*
 * Wraps a Google Play payment flow to offer repayment of items and to report whether the player
 * already holds a matching purchase. initialize builds the payment object, item loader and
 * transaction querier, then waits for the asynchronous preparing callback before repay is allowed.
 * repay stores the item in currentItem and starts a purchase, and each purchase-state callback is
 * relayed to the repayment listener with fixed error codes and that stored item. queryProducts
 * loads items, converts category 11 items to products, caches non-empty lists in a shared
 * ProductCacher, and runs one transaction query per call. queryProducts and onActivityResult use
 * fields created in initialize, so they need it called first.
 */
package com.syvitia.sdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.wrapper.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.bean.IGGProduct;
import com.syvitia.sdk.payment.bean.IGGRepaymentItem;
import com.syvitia.sdk.payment.flow.IGGNewPayment;
import com.syvitia.sdk.payment.flow.composing.IGGPaymentItemsLoadingManager;
import com.syvitia.sdk.payment.flow.listener.IIGGLoadItemsListener;
import com.syvitia.sdk.payment.flow.listener.IIGGPurchaseStateListener;
import com.syvitia.sdk.payment.flow.purchase.IGGTransactionQuerier;
import com.syvitia.sdk.payment.listener.IIGGRepaymentListener;
import com.syvitia.sdk.payment.listener.IQueryRepaymentProductsListener;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 提供购买新商品，查询可支付的商品等接口
 * 初始化参考{@link IGGRepayment#initialize(Activity, IIGGRepaymentListener)} 接口
 */
public class IGGRepayment implements IIGGRepayment, IIGGPurchaseStateListener {

    private static final String TAG = "IGGRepayment";

    private Activity activity;
    private IGGNewPayment payment;
    private IGGPaymentItemsLoadingManager manager;
    private IGGTransactionQuerier transactionQuerier;
    private IIGGRepaymentListener iggRepaymentListener;
    private IGGRepaymentItem currentItem;
    /**
     * initialize reads getIGGID from this proxy once, so setRepaymentCompatProxy only changes the
     * IGG id when it is called before initialize.
     */
    private IGGRepaymentCompatProxy mPaymentCompatProxy = new IGGRepaymentDefaultCompatProxy();

    /**
     * isInitializing blocks a second initialize while preparation is pending, isinited turns true
     * when the preparing callback arrives whatever its outcome, and isInitializeOK records whether
     * that outcome had no error; isAvailable needs all three.
     */
    private AtomicBoolean isInitializing = new AtomicBoolean(false);
    private boolean isinited = false;
    private boolean isInitializeOK = false;
    /**
     * One cache is shared by every query listener, so a later query whose load yields no products
     * falls back to the list from an earlier load.
     */
    private ProductCacher mProductCacher = new ProductCacher();

    @Override
    public void setRepaymentCompatProxy(IGGRepaymentCompatProxy paymentProxy) {
        mPaymentCompatProxy = paymentProxy;
    }

    @Override
    public void initialize(@NonNull Activity activity, @NonNull IIGGRepaymentListener listener) {
        // isinited is set only in onIGGPurchasePreparingFinished, and never reset, so even a
        // failed preparation blocks any later initialize.
        if (isinited) {
            LogUtils.w(TAG, "Do not repeatedly call initialize !");
            return;
        }

        // The compare-and-set lets exactly one caller through until onIGGPurchasePreparingFinished
        // clears the flag.
        if (!isInitializing.compareAndSet(false, true)) {
            LogUtils.w(TAG, "Do not call initialize while it is initializing now !");
            return;
        }

        this.activity = activity;
        String iggId = mPaymentCompatProxy.getIGGID();
        payment = new IGGNewPayment(
                activity, IGGSDKConstant.PaymentType.GOOGLE_PLAY, IGGConfigurationManager.sharedInstance()
                .configuration().getGameId(), iggId);
        manager = new IGGPaymentItemsLoadingManager(
                activity, IGGSDKConstant.PaymentType.GOOGLE_PLAY, iggId, "android", true);
        transactionQuerier = new IGGTransactionQuerier(activity, IGGSDKConstant.PaymentType.GOOGLE_PLAY);
        this.iggRepaymentListener = listener;
        // This object receives the purchase-state callbacks; readiness is only set later, in
        // onIGGPurchasePreparingFinished.
        payment.initialize(this);
    }

    @Override
    public void destroy() {
        // Each field is checked because destroy may run before initialize has created them.
        if (payment != null) {
            payment.destroy();
        }
        if (manager != null) {
            manager.destroy();
        }
        if (transactionQuerier != null) {
            transactionQuerier.destroy();
        }
    }

    private boolean isAvailable() {
        return isInitializeOK && !isInitializing.get() && isinited;
    }

    @Override
    public void repay(IGGRepaymentItem item) {
        // Before preparation ends, or after it failed, the listener gets failure 120701 at once
        // and no purchase is started.
        if (!isAvailable()) {
            iggRepaymentListener.onRepaymentFailed(IGGExceptionUtils.instantiatedIGGException("120701", "10"), item);
            return;
        }
        //提供一个空的成功消息
        iggRepaymentListener.onTransactionPurchasePurchasing(IGGException.noneException(), item);
        // The later callbacks carry no repayment item, so they report this stored one; a second
        // repay before they arrive replaces it.
        currentItem = item;
        payment.pay(item.id, null);
    }

    @Override
    public void queryProducts(IQueryRepaymentProductsListener listener) {
        // A fresh listener per call keeps each call to one transaction query while all calls share
        // the product cache.
        manager.loadItems(new RepaymentQueryListener(transactionQuerier,mProductCacher,listener));
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return payment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onIGGPurchasePreparingFinished(IGGException exception) {
        // Both flags are set on success and on failure, so after this isAvailable depends on
        // isInitializeOK alone.
        isinited = true;
        isInitializing.set(false);
        if (exception.isNone()) {
            isInitializeOK = true;
        } else {
            isInitializeOK = false;
        }
    }

    @Override
    public void onIGGPurchaseStartingFinished(IGGException exception) {
        //提供一个失败消息
        iggRepaymentListener.onRepaymentFailed(IGGExceptionUtils.instantiatedIGGException("120701", "10"), currentItem);
    }

    @Override
    public void onIGGPurchaseFinished(IGGException exception, IGGPaymentClientPurchase purchase, IGGPaymentGatewayResult gatewayResult) {
        //提供一个成功消息
        iggRepaymentListener.onTransactionPurchaseFinished(IGGException.noneException(), currentItem);
    }

    @Override
    public void onIGGPurchaseFailed(IGGException exception, IGGPayment.IGGPurchaseFailureType type, IGGPaymentClientPurchase purchase) {
        // Gateway failures go to onGatewayFailed as 120702, a user cancel becomes 120704, and any
        // other type becomes 120703.
        if (type == IGGPayment.IGGPurchaseFailureType.IGG_GATEWAY) {
            iggRepaymentListener.onGatewayFailed(IGGExceptionUtils.instantiatedIGGException("120702", "10"), currentItem);
        } else if (type == IGGPayment.IGGPurchaseFailureType.IAB_CANCELED) {
            iggRepaymentListener.onTransactionPurchaseFailed(IGGExceptionUtils.instantiatedIGGException("120704", "10"), currentItem);
        } else {
            iggRepaymentListener.onTransactionPurchaseFailed(IGGExceptionUtils.instantiatedIGGException("120703", "10"), currentItem);
        }
    }

    @Override
    public void onIGGPurchaseSuccessFromPlatfrom(IGGPaymentClientPurchase purchase) {
        //提供一个成功消息
        iggRepaymentListener.onTransactionPurchasePurchased(IGGException.noneException(),currentItem);
    }

    @Override
    public void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem subscriptionItem) {

    }

    /**
     * Holds the last non-empty product list; it stays null until some load produced at least one
     * product.
     */
    private static class ProductCacher {

        private List<IGGProduct> products;

        public void setProducts(List<IGGProduct> products) {
            this.products = products;
        }

        public List<IGGProduct> getProducts() {
            return products;
        }
    }

    private static class RepaymentQueryListener implements IIGGLoadItemsListener {

        /**
         * Both the cache callback and the network callback reach startQuery; this flag keeps the
         * listener to one transaction query and one onQueried call. If cached items arrive first,
         * the query uses them and the later network load only refreshes the cache.
         */
        private boolean queryStarted = false;

        private IGGTransactionQuerier transactionQuerier;
        private IQueryRepaymentProductsListener queryCallback;
        private ProductCacher productCacher;

        public RepaymentQueryListener(IGGTransactionQuerier transactionQuerier, ProductCacher productCacher, IQueryRepaymentProductsListener queryCallback) {
            this.transactionQuerier = transactionQuerier;
            this.queryCallback = queryCallback;
            this.productCacher = productCacher;
        }

        @Override
        public void onPaymentItemsLoadFinished(IGGException exception, List<IGGGameItem> gameItems) {
            // The exception is ignored: a failed load simply converts an empty or null list,
            // leaves the cache unchanged and queries with cached products.
            List<IGGProduct> products = toProducts(gameItems);
            cacheProducts(products);
            startQuery(gameItems);
        }

        @Override
        public void onLoadCachePaymentItemsFinished(List<IGGGameItem> items) {
            startQuery(items);
        }

        private void startQuery(List<IGGGameItem> gameItems) {
            List<IGGProduct> products = toProducts(gameItems);
            // When conversion yields nothing, the cached list is used, which may still be null.
            if (products == null || products.size() == 0) {
                products = productCacher.getProducts();
            }
            if (!queryStarted && queryCallback != null) {
                queryStarted = true;
                final List<IGGProduct> queriedProducts = products;
                transactionQuerier.query(new IGGTransactionQuerier.IGGQueryTransactionListener() {
                    @Override
                    public void onQueriedFinish(IGGException exception, List<IGGPaymentClientPurchase> purchases) {
                        LogUtils.i(TAG, "query transactions finish");
                        // onQueried always gets an empty exception, whatever the query reported,
                        // plus whether any purchase SKU equals a product id.
                        queryCallback.onQueried(IGGException.noneException(), hasMatchingPurchase(purchases, queriedProducts), queriedProducts);
                    }
                });
            }
        }


        /**
         * Returns on the first SKU equal to a product id; a null or empty list on either side
         * gives false.
         */
        private boolean hasMatchingPurchase(List<IGGPaymentClientPurchase> purchases, List<IGGProduct> products) {
            if (purchases != null && purchases.size() > 0 && products != null && products.size() > 0) {
                for (IGGPaymentClientPurchase purchase :
                        purchases) {
                    for (IGGProduct product : products) {
                        if (TextUtils.equals(product.id, purchase.getSku())) {
                            LogUtils.i(TAG, "find a order with same order id from orders.");
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        private void cacheProducts(List<IGGProduct> products) {
            // Empty results never overwrite an earlier non-empty cache.
            if (products != null && products.size() > 0) {
                productCacher.setProducts(products);
            }
        }


        private List<IGGProduct> toProducts(List<IGGGameItem> gameItems) {
            List<IGGProduct> products = new ArrayList<>();

            if (gameItems != null && gameItems.size() > 0) {
                for (IGGGameItem item : gameItems) {
                    // Only items of category 11 become products. The numeric id is stringified, so
                    // item 1001 becomes product id "1001", which hasMatchingPurchase compares
                    // against purchase SKUs; currencySymbol is always left empty.
                    if (item.getCategory() == 11) {
                        IGGProduct product = new IGGProduct();
                        product.id = String.valueOf(item.getId());
                        product.price = item.getPurchase().getThirdPlatformOriginalCurrencyPrice();
                        product.currencySymbol = "";
                        product.currencyCode = item.getPurchase().getThirdPlatformPriceCurrencyCode();
                        product.priceAmountMicros = item.getPurchase().getGooglePlayPriceAmountMicros();
                        products.add(product);
                    }
                }
            }

            return products;
        }
    }
}
