/*
 * Wraps a Play Billing connection behind the SDK's client interface. init starts the connection.
 * Every store call goes through execute, which runs it at once when connected, or queues it in
 * waitingRequests until the setup callback drains the queue, starting a connection first if none
 * is running. A purchase sets the purchasing flag and keeps its listener. The result arrives in
 * onPurchasesUpdated, or earlier on a failed lookup or launch, and purchaseFinished hands it over
 * and clears both. initState, waitingRequests and the purchase fields are shared across threads
 * and changed only under this object's lock.
 */
package com.syvitia.sdk.payment.flow.client.google;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.flow.client.IIGGPaymentClient;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientAcknowledgePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientConsumePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientPurchasedListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQueryPurchasesListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQuerySkuDetailsResponseListener;
import com.syvitia.util.LogUtils;
import com.syvitia.wrapper.sdk.payment.bean.IGGPaymentClientSkuDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The store client on Google Play Billing. Calls made before the connection is set up wait for
 * it; answers come as the wrapper's clients give them: "-3" for a purchase the user cancelled,
 * "-2" while another purchase runs, "-1" for another store failure.
 */
public class GoogleBillingPaymentClient implements IIGGPaymentClient, PurchasesUpdatedListener {

    private static final String TAG = "GBPaymentClient";

    /**
     * Connection states: unstarted when built and after destroy, starting while startConnection
     * runs, finished after an OK setup, and failure after a failed setup or a disconnect. Only
     * unstarted and failure let init connect.
     */
    private static final int STATE_UN_STARTED = 1;
    private static final int STATE_STARTING = 2;
    private static final int STATE_FINISHED = 3;
    private static final int STATE_FAILURE = -1;

    private final Activity activity;
    /**
     * Null until the first init, and replaced by a fresh client on each init that passes its
     * guard; requests dereference it only when run from execute, after init has built it.
     */
    private BillingClient billingClient;
    private int initState = STATE_UN_STARTED;
    /**
     * Kept so execute can reconnect with the same listener. It is null when execute starts the
     * first connection before any init, and then the setup answer reaches only the queued
     * requests.
     */
    private IGGPaymentClientInitializeListener initializeListener;
    /**
     * Requests waiting for the setup answer, in arrival order; guarded by this object's lock.
     */
    private final List<Runnable> waitingRequests = new ArrayList<>();

    /**
     * True from the start of a purchase flow until purchaseFinished; it blocks a second flow.
     */
    private boolean purchasing = false;
    /**
     * The sku type of the running flow, used to tag the purchases that onPurchasesUpdated
     * receives.
     */
    private String purchasingType;
    private IGGPaymentClientPurchasedListener purchasedListener;

    public GoogleBillingPaymentClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * Connects once; while connecting or connected a new init is ignored, after a failure it
     * connects again.
     */
    @Override
    public synchronized void init(IGGPaymentClientInitializeListener listener) {
        // A second init while starting or connected returns here without storing its listener, so
        // the first caller's listener is the one told of the setup.
        if (initState == STATE_STARTING || initState == STATE_FINISHED) {
            LogUtils.w(TAG, "init already " + (initState == STATE_STARTING ? "running" : "done"));
            return;
        }
        initState = STATE_STARTING;
        initializeListener = listener;
        // Registers this object as the purchases listener, so launched flows report back through
        // onPurchasesUpdated; pending purchases are enabled, as the library requires before build.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                IGGException exception;
                List<Runnable> requests;
                // State change and queue drain happen under one lock. A request arriving meanwhile
                // is either queued before the copy or sees the new state in execute, so none is
                // left in the queue.
                synchronized (GoogleBillingPaymentClient.this) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        initState = STATE_FINISHED;
                        exception = IGGException.noneException();
                    } else {
                        LogUtils.w(TAG, "setup:" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                        initState = STATE_FAILURE;
                        exception = IGGExceptionUtils.instantiatedIGGException("120303", "10",
                                IGGPayment.IGGPurchaseFailureType.IAB_SETUP.ordinal());
                    }
                    // Copied and cleared under the lock, then run outside it, so listeners and
                    // requests never run while holding this object's lock.
                    requests = new ArrayList<>(waitingRequests);
                    waitingRequests.clear();
                }
                if (initializeListener != null) {
                    initializeListener.onInitialized(exception);
                }
                // After a failed setup the requests still run, and each fails with the client's
                // answer.
                for (Runnable request : requests) {
                    request.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                synchronized (GoogleBillingPaymentClient.this) {
                    // After a disconnect, the next request through execute queues and calls init
                    // again, which builds a new client.
                    initState = STATE_FAILURE;
                }
            }
        });
    }

    /**
     * Runs the request once the connection is set up, connecting first when nothing has.
     */
    private void execute(Runnable request) {
        boolean runNow;
        boolean connect;
        synchronized (this) {
            runNow = initState == STATE_FINISHED;
            // While starting, the request is only queued, because the pending setup callback will
            // run it. Example: two calls arrive before any init; the first sees unstarted, queues
            // and connects, the second sees starting and just queues; both run when setup answers.
            connect = initState == STATE_UN_STARTED || initState == STATE_FAILURE;
            if (!runNow) {
                waitingRequests.add(request);
            }
        }
        if (runNow) {
            request.run();
        } else if (connect) {
            // Called outside the lock; init is synchronized and checks the state again, so two
            // racing callers start at most one connection.
            init(initializeListener);
        }
    }

    @Override
    public void querySkuDetails(final List<String> inAppSkus, final List<String> subsSkus,
                                final IGGPaymentClientQuerySkuDetailsResponseListener listener) {
        execute(new Runnable() {
            @Override
            public void run() {
                // In-app details are queried first, then subscriptions are appended to the same
                // list; the error passed on is the first failure. Example: in-app fails and
                // subscriptions succeed, so the listener gets the in-app error with only the
                // subscription details.
                querySkuDetails(BillingClient.SkuType.INAPP, inAppSkus, new ArrayList<IGGPaymentClientSkuDetails>(),
                        null, new SkuDetailsCallback() {
                    @Override
                    public void onDone(IGGException inAppError, final List<IGGPaymentClientSkuDetails> found) {
                        querySkuDetails(BillingClient.SkuType.SUBS, subsSkus, found, inAppError, new SkuDetailsCallback() {
                            @Override
                            public void onDone(IGGException error, List<IGGPaymentClientSkuDetails> all) {
                                // When neither query failed, the answer is the none exception
                                // rather than null.
                                listener.onSkuDetailsResponse(error == null ? IGGException.noneException() : error, all);
                            }
                        });
                    }
                });
            }
        });
    }

    private interface SkuDetailsCallback {
        /**
         * @param error the first failure of the queries so far, or null
         */
        void onDone(IGGException error, List<IGGPaymentClientSkuDetails> found);
    }

    /**
     * Adds the store's details of skus (of one type) to found; no query for no skus.
     */
    private void querySkuDetails(final String skuType, List<String> skus, final List<IGGPaymentClientSkuDetails> found,
                                 final IGGException error, final SkuDetailsCallback callback) {
        // An empty or null list ends this step with the incoming error and list unchanged, so two
        // empty lists answer at once with no store call.
        if (skus == null || skus.isEmpty()) {
            callback.onDone(error, found);
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // An earlier failure wins over this one: when both queries fail, the in-app error
                // is the one reported.
                IGGException failure = error;
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    LogUtils.w(TAG, "sku details " + skuType + ":" + billingResult.getResponseCode());
                    if (failure == null) {
                        failure = IGGExceptionUtils.instantiatedIGGException("120302", "20", billingResult.getResponseCode());
                    }
                } else if (skuDetailsList != null) {
                    for (SkuDetails details : skuDetailsList) {
                        // A detail that fails conversion is logged and left out; the rest are
                        // still added.
                        try {
                            found.add(new IGGPaymentClientSkuDetails(skuType, details));
                        } catch (Exception e) {
                            LogUtils.e(TAG, "Convert SkuDetails", e);
                        }
                    }
                }
                callback.onDone(failure, found);
            }
        });
    }

    /**
     * Looks the product up in the store, then opens its purchase flow for the account; the
     * developer payload and the order number are not carried by Play Billing.
     */
    @Override
    public void purchaseFlow(final String productId, final String productType, final String accountId,
                             String developerPayload, String orderNumber, final IGGPaymentClientPurchasedListener listener) {
        // Check and set share the lock, so of two simultaneous calls one starts and the other gets
        // -2 at once, without replacing the running flow's listener.
        synchronized (this) {
            if (purchasing) {
                listener.onPurchased(IGGException.exception("-2"), null);
                return;
            }
            purchasing = true;
            // Any type but an exact "subs", null included, is treated as in-app.
            purchasingType = TextUtils.equals(BillingClient.SkuType.SUBS, productType)
                    ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
            purchasedListener = listener;
        }
        // The type is copied to a local so the queued request keeps this flow's type.
        final String skuType = purchasingType;
        execute(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Collections.singletonList(productId)).setType(skuType).build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // A failed lookup or an empty result ends the flow with error 120306 and
                        // the store's code, which also frees the purchasing flag.
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                                || skuDetailsList == null || skuDetailsList.isEmpty()) {
                            LogUtils.w(TAG, "no product " + productId + ":" + billingResult.getResponseCode());
                            purchaseFinished(IGGExceptionUtils.instantiatedIGGException("120306", "10",
                                    billingResult.getResponseCode()), null);
                            return;
                        }
                        // Only the first matching detail and the account id are set on the flow.
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetailsList.get(0))
                                .setObfuscatedAccountId(accountId)
                                .build();
                        // An OK launch means the result arrives later in onPurchasesUpdated; any
                        // other code ends the flow here.
                        BillingResult launched = billingClient.launchBillingFlow(activity, flowParams);
                        if (launched.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            purchaseFinished(IGGExceptionUtils.instantiatedIGGException("120306", "10",
                                    launched.getResponseCode()), null);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // OK with a null list falls to the -1 branch, like any code other than OK or user cancel.
        int code = billingResult.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            purchaseFinished(IGGException.noneException(), convertPurchases(purchasingType, purchases));
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            purchaseFinished(IGGException.exception("-3"), null);
        } else {
            LogUtils.w(TAG, "purchase:" + code + " " + billingResult.getDebugMessage());
            purchaseFinished(IGGException.exception("-1"), null);
        }
    }

    /**
     * Reports to the flow's listener, then lets the next purchase start.
     */
    private void purchaseFinished(IGGException exception, List<IGGPaymentClientPurchase> purchases) {
        // The listener is taken and cleared under the lock, so each flow is reported once; a call
        // with no flow running finds null and reports nothing. The flag is cleared before the
        // callback, so the listener may start the next purchase.
        IGGPaymentClientPurchasedListener listener;
        synchronized (this) {
            listener = purchasedListener;
            purchasedListener = null;
            purchasing = false;
        }
        if (listener != null) {
            listener.onPurchased(exception, purchases);
        }
    }

    /**
     * The in-app purchases and then the subscriptions the user owns.
     */
    @Override
    public void queryPurchases(final IGGPaymentClientQueryPurchasesListener listener) {
        execute(new Runnable() {
            @Override
            public void run() {
                List<IGGPaymentClientPurchase> owned = new ArrayList<>();
                // In-app first, then subscriptions; a failure in either reports its code with a
                // null list, dropping what was collected. Example: two in-app purchases are found,
                // then subscriptions fail, and the listener gets the error and null.
                for (String skuType : new String[]{BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}) {
                    Purchase.PurchasesResult result = billingClient.queryPurchases(skuType);
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        listener.onQueryPurchasesFinished(IGGExceptionUtils.instantiatedIGGException("120302", "20",
                                result.getResponseCode()), null);
                        return;
                    }
                    owned.addAll(convertPurchases(skuType, result.getPurchasesList()));
                }
                listener.onQueryPurchasesFinished(IGGException.noneException(), owned);
            }
        });
    }

    @Override
    public void acknowledgePurchase(final IGGPaymentClientPurchase purchase, String developerPayload,
                                    final IGGPaymentClientAcknowledgePurchaseListener listener) {
        // An acknowledged purchase answers at once, without connecting to the store.
        if (purchase.isAcknowledged()) {
            listener.onAcknowledgeFinished(IGGException.noneException());
            return;
        }
        execute(new Runnable() {
            @Override
            public void run() {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getToken()).build();
                billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        // Any code other than OK becomes -1, so the store's code is not passed on.
                        listener.onAcknowledgeFinished(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                ? IGGException.noneException() : IGGException.exception("-1"));
                    }
                });
            }
        });
    }

    @Override
    public void consume(final IGGPaymentClientPurchase purchase, String developerPayload,
                        final IGGPaymentClientConsumePurchaseListener listener) {
        // A null purchase fails at once with error 120308 and no store call.
        if (purchase == null) {
            listener.onConsumeFinished(IGGExceptionUtils.instantiatedIGGException("120308", "20", 0), null);
            return;
        }
        execute(new Runnable() {
            @Override
            public void run() {
                ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getToken()).build();
                billingClient.consumeAsync(params, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        // The listener gets the purchase that was passed in; the token the store
                        // returns is not used.
                        listener.onConsumeFinished(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                ? IGGException.noneException() : IGGException.exception("-1"), purchase);
                    }
                });
            }
        });
    }

    private List<IGGPaymentClientPurchase> convertPurchases(String skuType, List<Purchase> purchases) {
        List<IGGPaymentClientPurchase> list = new ArrayList<>();
        // A null list gives an empty one; purchases that fail conversion are logged and skipped.
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                try {
                    list.add(new IGGPaymentClientPurchase(skuType, purchase));
                } catch (Exception e) {
                    LogUtils.e(TAG, "Convert Purchases", e);
                }
            }
        }
        return list;
    }

    /**
     * Play Billing answers through its listeners, not through activity results.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public synchronized void destroy() {
        // Ends the connection and returns to unstarted, so a later request reconnects with a new
        // client; queued requests are dropped without an answer.
        if (billingClient != null) {
            billingClient.endConnection();
        }
        initState = STATE_UN_STARTED;
        waitingRequests.clear();
    }
}
