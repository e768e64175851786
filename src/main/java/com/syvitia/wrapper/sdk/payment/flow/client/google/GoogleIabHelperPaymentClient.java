/*
 * Adapts an IabHelper billing helper, built by a factory from the activity and payment type, to
 * the IIGGPaymentClient interface, turning helper results into IGGWrapperException codes and lists
 * of IGGPaymentClient beans. init has to run first, because it creates the helper that
 * purchaseFlow and onActivityResult use, and it reports setup through the stored initialize
 * listener. A purchase is launched against the activity, and its result returns through
 * onActivityResult into the helper and then onIabPurchaseFinished, which notifies the stored
 * purchase listener and clears the launching state. Purchase queries, SKU detail queries and
 * consumption each go through a separate helper object created on first use, and destroy releases
 * each of these that exists.
 */
package com.syvitia.wrapper.sdk.payment.flow.client.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.trivialdrives.util.IabBroadcastReceiver;
import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.IabResult;
import com.android.trivialdrives.util.Purchase;
import com.android.trivialdrives.util.SkuDetails;
import com.syvitia.wrapper.sdk.IGGSDKConstant;
import com.syvitia.wrapper.sdk.error.IGGWrapperException;
import com.syvitia.wrapper.sdk.error.utils.IGGWrapperExceptionUtils;
import com.syvitia.wrapper.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.wrapper.sdk.payment.bean.IGGPaymentClientSkuDetails;
import com.syvitia.wrapper.sdk.payment.flow.client.IIGGPaymentClient;
import com.syvitia.sdk.payment.flow.client.google.iabhelper.IGGIabHelperFactory;
import com.syvitia.wrapper.sdk.payment.flow.client.google.iabhelper.IGGPurchaseConsumer;
import com.syvitia.wrapper.sdk.payment.flow.client.google.iabhelper.IGGPurchasesQuerier;
import com.syvitia.wrapper.sdk.payment.flow.client.google.iabhelper.IGGSkuDetailsQuerier;
import com.syvitia.wrapper.sdk.payment.flow.client.listener.IGGPaymentClientAcknowledgePurchaseListener;
import com.syvitia.wrapper.sdk.payment.flow.client.listener.IGGPaymentClientConsumePurchaseListener;
import com.syvitia.wrapper.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.wrapper.sdk.payment.flow.client.listener.IGGPaymentClientPurchasedListener;
import com.syvitia.wrapper.sdk.payment.flow.client.listener.IGGPaymentClientQueryPurchasesListener;
import com.syvitia.wrapper.sdk.payment.flow.client.listener.IGGPaymentClientQuerySkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own setup and purchase-finished listener, so it passes this to startSetup and to
 * both launch calls.
 */
public class GoogleIabHelperPaymentClient
        implements IIGGPaymentClient, IabHelper.OnIabSetupFinishedListener, IabHelper.OnIabPurchaseFinishedListener {

    private static final  String  TAG                     = "GIHPaymentClient";
    /**
     * Request code given to both launch calls, so that handleActivityResult can match the result
     * that comes back.
     */
    private static final  int     PURCHASE_QUEST_CODE     = 0xd1d2;
    /**
     * Moves from UN_STARTED to STARTING, then to FINISHED or FAILURE; init rejects only STARTING
     * and FINISHED, so a call after FAILURE starts setup again.
     */
    private               int     initState               = INITIALIZE_STATE_UN_STARTED;
    private static final  int     INITIALIZE_STATE_UN_STARTED   = 1;
    private static final  int     INITIALIZE_STATE_STARTING     = 2;
    private static final  int     INITIALIZE_STATE_FINISHED     = 3;
    private static final  int     INITIALIZE_STATE_FAILURE      = -1;
    /**
     * purchaseFlow checks only the LAUNCHING value; onPurchasesUpdated puts the state back to
     * UN_LAUNCHED after each outcome.
     */
    private static final  int     PURCHASE_STATE_UN_LAUNCHED    = 5;
    private static final  int     PURCHASE_STATE_LAUNCHING      = 4;

    private Activity activity;
    private IabHelper iabHelper = null;

    private IGGPaymentClientInitializeListener paymentClientInitializeListener;
    private IGGSkuDetailsQuerier queryAvailableItemsHelper;

    private IGGSDKConstant.PaymentType                  iggPaymentType;

    public GoogleIabHelperPaymentClient(Activity activity, IGGSDKConstant.PaymentType iggPaymentType) {
        this.activity = activity;
        this.iggPaymentType = iggPaymentType;
    }

    /**
     * A repeat call while setup is running or after it succeeded only logs a warning; the new
     * listener is neither stored nor called.
     */
    @Override
    public synchronized void init(IGGPaymentClientInitializeListener paymentClientInitializeListener) {

        if(initState == INITIALIZE_STATE_FINISHED || initState == INITIALIZE_STATE_STARTING) {
            Log.w(TAG, "Developer Error!");
            return;
        }

        // The state is set before the asynchronous setup begins, so a second call made before
        // onIabSetupFinished arrives hits the guard above.
        initState = INITIALIZE_STATE_STARTING;
        this.paymentClientInitializeListener = paymentClientInitializeListener;

        // If the factory or startSetup throws, the failure is reported on this thread through the
        // listener, with the same error that a failed setup result gives.
        try{
            iabHelper = IGGIabHelperFactory.create(activity, iggPaymentType);
            iabHelper.startSetup(this);
        } catch (Exception e) {
            Log.e(TAG, "init error!", e);
            initState = INITIALIZE_STATE_FAILURE;
            onInitialized(exceptionForSetupIabHelper());
        }
    }

    /**
     * Called by the helper when startSetup completes; success marks init FINISHED and reports
     * noneException, and any other result is logged and reported as the setup error.
     */
    @Override
    public void onIabSetupFinished(IabResult iabResult) {
        if(iabResult.isSuccess()){
            initState = INITIALIZE_STATE_FINISHED;
            onInitialized(IGGWrapperException.noneException());
        } else {
            Log.w(TAG, "iabResult.getResponse():"  + iabResult.getResponse() );
            Log.w(TAG, "iabResult.getMessage():" + iabResult.getMessage());
            initState = INITIALIZE_STATE_FAILURE;
            onInitialized(exceptionForSetupIabHelper());
        }
    }

    /**
     * Builds the setup error from fixed code strings, with the ordinal of IAB_SETUP as the failure
     * type.
     */
    private IGGWrapperException exceptionForSetupIabHelper() {
        return IGGWrapperExceptionUtils.instantiatedIGGException(
                "120303",
                "10",
                IGGPayment.IGGPurchaseFailureType.IAB_SETUP.ordinal());
    }

    /**
     * The listener stored by init may be null, in which case the setup outcome is dropped.
     */
    private void onInitialized(IGGWrapperException e){
        if(paymentClientInitializeListener != null) {
            paymentClientInitializeListener.onInitialized(e);
        }
    }

    /**
     * State and listener shared between purchaseFlow and the purchase callbacks; only one purchase
     * flow is tracked at a time.
     */
    private int purchaseState = PURCHASE_STATE_UN_LAUNCHED;
    private IGGPaymentClientPurchasedListener purchasedListener;

    /**
     * A second call while a flow is LAUNCHING is answered at once with "-2" and no purchases, and
     * the stored listener is left in place for the flow already running.
     */
    @Override
    public synchronized void purchaseFlow(final String skuDetailsJson,
                              String productType,
                              String accountId, String developerPayload, String extraParam, final IGGPaymentClientPurchasedListener purchasedListener) {
        if(purchaseState == PURCHASE_STATE_LAUNCHING) {
            purchasedListener.onPurchased(
                    IGGWrapperException.exception("-2"),
                    null);
            return;
        }
        purchaseState = PURCHASE_STATE_LAUNCHING;
        this.purchasedListener = purchasedListener;

        try {
            Bundle ext = new Bundle();
            // The account id travels to the helper in the extras bundle under the key "accountId".
            ext.putString("accountId", accountId);

            // Only the exact product type "subs" takes the subscription flow; TextUtils.equals
            // accepts null, so a null or any other type takes the regular flow.
            if(TextUtils.equals("subs", productType)) {
                iabHelper.launchSubscriptionPurchaseFlow(activity, skuDetailsJson, PURCHASE_QUEST_CODE, this, developerPayload, ext);
            } else {
                iabHelper.launchPurchaseFlow(activity, skuDetailsJson, PURCHASE_QUEST_CODE, this, developerPayload, ext);
            }
        } catch (Exception e) {
            Log.e(TAG, "purchaseFlow", e);
            purchaseState = -2;
            // A helper that is still null because init never ran throws inside the try, so it ends
            // here and the listener gets this error; onPurchasesUpdated then puts the state back
            // to UN_LAUNCHED.
            onPurchasesUpdated(
                    IGGWrapperExceptionUtils.instantiatedIGGException(
                            "120306",
                            "10"),
                    null);
        }
    }

    /**
     * Success wraps the single Purchase in a one-element list before conversion; a response equal
     * to IABHELPER_USER_CANCELLED gives "-3", and every other failure gives "-1", both with null
     * purchases.
     */
    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        if(result.isSuccess()){
            List<Purchase> purchaseList = new ArrayList<>();
            purchaseList.add(info);
            onPurchasesUpdated(IGGWrapperException.noneException(),
                    convertPurchases(purchaseList));
        } else {
            // -1005: the user cancelled the purchase
            if(result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
                onPurchasesUpdated(
                        IGGWrapperException.exception("-3"),
                        null);
                return;
            } else {
                onPurchasesUpdated(
                        IGGWrapperException.exception("-1"),
                        null);
            }
        }
    }

    /**
     * The listener is called before the state is reset, so a purchaseFlow call made from inside
     * the listener still sees LAUNCHING and gets "-2"; the listener reference is kept after the
     * reset.
     */
    private void onPurchasesUpdated(IGGWrapperException billingResult, List<IGGPaymentClientPurchase> purchases ) {
        if(purchasedListener != null) {
            purchasedListener.onPurchased(billingResult, purchases);
        }
        purchaseState = PURCHASE_STATE_UN_LAUNCHED;
    }

    private IGGPurchasesQuerier iggPurchasesQuerier;

    /**
     * The querier is created on the first call and reused after that; the listener always receives
     * noneException together with the converted list, whatever exception the querier passes back.
     */
    @Override
    public synchronized void queryPurchases(final IGGPaymentClientQueryPurchasesListener listener) {
        if(iggPurchasesQuerier == null) {
            iggPurchasesQuerier = new IGGPurchasesQuerier(activity, iggPaymentType);
        }

        iggPurchasesQuerier.query(new IGGPurchasesQuerier.IGGQueryTransactionListener() {
            @Override
            public void onQueriedFinish(IGGWrapperException e, List<Purchase> purchases) {
                listener.onQueryPurchasesFinished(IGGWrapperException.noneException(),
                        convertPurchases(purchases));
            }
        });
    }

    /**
     * Reports success to the listener at once; no helper is asked to do anything.
     */
    @Override
    public void acknowledgePurchase(IGGPaymentClientPurchase purchase, String developerPayload,
                                    final IGGPaymentClientAcknowledgePurchaseListener listener) {
        listener.onAcknowledgeFinished(IGGWrapperException.noneException());
    }

    /**
     * A null input gives null, not an empty list; an entry whose bean constructor throws is logged
     * and skipped, so three purchases with one bad entry give a list of two.
     */
    private List<IGGPaymentClientPurchase> convertPurchases(List<Purchase> purchases) {
        if(purchases == null) {
            return null;
        }

        List<IGGPaymentClientPurchase> purchaseList = new ArrayList<>();
        for(Purchase p: purchases) {
            try {
                purchaseList.add(new IGGPaymentClientPurchase(p));
            } catch (Exception e) {
                Log.e(TAG, "Convert Purchases", e );
            }

        }

        return purchaseList;
    }

    private IGGPurchaseConsumer iggPurchaseConsumer;

    /**
     * The consumer is created on first use; if the bean cannot produce a helper Purchase, the
     * listener gets the "120308"/"20" error with the original bean, and otherwise it gets
     * noneException or "-1" with a new bean built from the Purchase the consumer returns.
     */
    @Override
    public synchronized void consume(IGGPaymentClientPurchase purchase, String developerPayload,
                                     final IGGPaymentClientConsumePurchaseListener listener) {
        if(iggPurchaseConsumer == null) {
            iggPurchaseConsumer = new IGGPurchaseConsumer(activity, iggPaymentType);
        }

        Purchase iabPurchase = purchase.createIabHelperPurchase();
        if(iabPurchase != null) {
            iggPurchaseConsumer.consume(iabPurchase, new IGGPurchaseConsumer.IGGConsumePurchaseListener() {

                @Override
                public void onConsumeFinished(Purchase purchase, boolean isSuccess) {
                    if (isSuccess) {
                        listener.onConsumeFinished(
                                IGGWrapperException.noneException(),
                                new IGGPaymentClientPurchase(purchase));
                    } else {
                        listener.onConsumeFinished(
                                IGGWrapperException.exception("-1"),
                                new IGGPaymentClientPurchase(purchase) );
                    }
                }
               });
        } else {
            listener.onConsumeFinished(IGGWrapperExceptionUtils.instantiatedIGGException(
                    "120308",
                    "20"),
                    purchase);
        }
    }

    /**
     * Note that compose takes the product types first and then the ids; the listener always
     * receives noneException with the converted details, whatever billingResult compose reports.
     */
    @Override
    public synchronized void querySkuDetails(List<String> productIds,
                                             List<String> productTypes,
                                             final IGGPaymentClientQuerySkuDetailsResponseListener iggPaymentClientQueryProductDetailsResponseListener) {

        if(queryAvailableItemsHelper == null) {
            queryAvailableItemsHelper = new IGGSkuDetailsQuerier(activity, iggPaymentType);
        }

        queryAvailableItemsHelper.compose(productTypes, productIds, new IGGSkuDetailsQuerier.IGGPaymentCardsComposedListener() {
            @Override
            public void onPaymentCardsComposed(IGGWrapperException billingResult, List<SkuDetails> skuDetails) {
                iggPaymentClientQueryProductDetailsResponseListener.onSkuDetailsResponse(
                        IGGWrapperException.noneException(),
                        convertSkuDetails(skuDetails));
            }
        });
    }

    /**
     * Unlike convertPurchases, a null input gives an empty list; details whose bean constructor
     * throws are logged and dropped.
     */
    private List<IGGPaymentClientSkuDetails> convertSkuDetails(List<SkuDetails> skuDetails) {
        List<IGGPaymentClientSkuDetails> iggPaymentClientSkuDetailsList = new ArrayList<>();
        if(skuDetails != null) {
            for (SkuDetails details : skuDetails) {
                try {
                    iggPaymentClientSkuDetailsList.add(new IGGPaymentClientSkuDetails(details));
                } catch (Exception e) {
                    Log.e(TAG, "Convert SkuDetails", e);
                }
            }
        }

        return iggPaymentClientSkuDetailsList;
    }

    private IabBroadcastReceiver iabBroadcastReceiver;

    /**
     * Disposes the helper created by init and destroys each querier and consumer created on first
     * use; a member that was never created is skipped.
     */
    @Override
    public void destroy() {

        if(iabHelper != null) {
            iabHelper.disposeWhenFinished();
        }

        if(iggPurchasesQuerier != null) {
            iggPurchasesQuerier.destroy();

        }

        if(iggPurchaseConsumer != null) {
            iggPurchaseConsumer.destroy();
        }

        if(queryAvailableItemsHelper != null) {
            queryAvailableItemsHelper.destroy();
        }
    }

    /**
     * Returns false before init has created the helper; otherwise the helper decides whether the
     * result belongs to the flow started by purchaseFlow, which is how onIabPurchaseFinished gets
     * called.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if(iabHelper == null) {
            return false;
        }

        return iabHelper.handleActivityResult(requestCode, resultCode, data);
    }
}
