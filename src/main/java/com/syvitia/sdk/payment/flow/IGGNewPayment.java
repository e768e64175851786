/*
 * Runs store purchases for one activity. initialize builds the store client, consumer and
 * acknowledgement, and once the client is ready it starts a scheduler whose findings come back
 * through onQueryPurchasesScheduleResult. pay, subscribeTo and fraudPay build a developer payload
 * and go through purchase, which lets only one store purchase run at a time. Every purchase that
 * is bought or found goes through settle, which submits it once per key and then has finish
 * consume or acknowledge it. A failed submission saves its payload and retry interval in
 * IGGPaymentStorage and resets the scheduler, so the next query submits it again.
 */
package com.syvitia.sdk.payment.flow;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.bean.IGGGatewayPayload;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.flow.client.IGGPaymentClientProxy;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientPurchasedListener;
import com.syvitia.sdk.payment.flow.listener.IIGGPurchaseStateListener;
import com.syvitia.sdk.payment.flow.purchase.IGGPurchaseAcknowledgement;
import com.syvitia.sdk.payment.flow.purchase.IGGPurchaseConsumer;
import com.syvitia.sdk.payment.flow.purchase.IGGQueryPurchasesScheduler;
import com.syvitia.sdk.payment.service.IGGPaymentDeliveryState;
import com.syvitia.sdk.payment.service.PurchaseGatewayServiceAGImpl;
import com.syvitia.sdk.payment.service.PurchaseService;
import com.syvitia.sdk.payment.service.listener.SubmittalFinishedListener;
import com.syvitia.sdk.payment.utils.IGGPaymentStorage;
import com.syvitia.util.LogUtils;
import com.syvitia.wrapper.sdk.IGGSDKConstant;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The purchase flow behind IGGPayment: the store client is set up (initialize), a purchase is
 * made in the store (pay, subscribeTo, fraudPay), submitted to the payment server with its
 * developer payload, then consumed (in-app) or acknowledged (subscription) in the store. Once set
 * up, purchases the store still holds unfinished are submitted again on a timer
 * (IGGQueryPurchasesScheduler), at the interval the payment server asks for.
 */
public class IGGNewPayment implements IGGQueryPurchasesScheduler.IGGQueryPurchasesScheduleResultListener {

    private static final String TAG = "IGGNewPayment";
    /**
     * Store item types; finish compares a purchase's item type with SUBS to choose acknowledge
     * over consume.
     */
    private static final String SUBS = "subs";
    private static final String INAPP = "inapp";

    private final Activity activity;
    private final IGGSDKConstant.PaymentType paymentType;
    /**
     * gameId and iggId can change through their setters; each purchase and submission reads the
     * values current at that moment.
     */
    private String gameId;
    private String iggId;

    private IIGGPurchaseStateListener listener;
    private IGGPaymentClientProxy paymentClient;
    private IGGPurchaseConsumer purchaseConsumer;
    private IGGPurchaseAcknowledgement purchaseAcknowledgement;
    /**
     * Created on the first successful init only; destroy stops it and sets it to null.
     */
    private IGGQueryPurchasesScheduler queryPurchasesScheduler;
    private final IGGPaymentStorage paymentStorage;
    private final PurchaseService purchaseService = new PurchaseGatewayServiceAGImpl();

    /**
     * Written by the client's init callback and by destroy, and read by purchase and isAvailable,
     * possibly on other threads, hence volatile.
     */
    private volatile boolean available = false;
    /**
     * True from the start of a store purchase flow until the store answers in onPurchased;
     * compareAndSet lets only one caller through.
     */
    private final AtomicBoolean purchasing = new AtomicBoolean(false);
    /**
     * Purchases being submitted or already finished here, by token (purchase id for Samsung);
     * a failed submission leaves the set, so the next retry submits it again.
     */
    private final Set<String> handledPurchases = Collections.synchronizedSet(new HashSet<String>());

    public IGGNewPayment(Activity activity, IGGSDKConstant.PaymentType paymentType, String gameId, String iggId) {
        this.activity = activity;
        this.paymentType = paymentType;
        this.gameId = gameId;
        this.iggId = iggId;
        this.paymentStorage = new IGGPaymentStorage(activity);
    }

    /**
     * Sets the store client up; the listener hears onIGGPurchasePreparingFinished with the
     * client's answer.
     */
    public void initialize(IIGGPurchaseStateListener purchaseStateListener) {
        this.listener = purchaseStateListener;
        paymentClient = new IGGPaymentClientProxy(activity, paymentType);
        purchaseConsumer = new IGGPurchaseConsumer(activity, paymentType);
        purchaseAcknowledgement = new IGGPurchaseAcknowledgement(activity, paymentType);
        paymentClient.init(new IGGPaymentClientInitializeListener() {
            @Override
            public void onInitialized(IGGException exception) {
                // A failed init leaves available false, so purchase rejects with 120303 until a
                // later init succeeds.
                available = exception.isNone();
                // The null check keeps a single scheduler even if init succeeds more than once.
                if (available && queryPurchasesScheduler == null) {
                    queryPurchasesScheduler = new IGGQueryPurchasesScheduler(activity, paymentType);
                    queryPurchasesScheduler.start(IGGNewPayment.this);
                }
                // The listener hears the result whether or not the client came up.
                listener.onIGGPurchasePreparingFinished(exception);
            }
        });
    }

    public void destroy() {
        // Cleared first, so a purchase that arrives during teardown is turned away.
        available = false;
        if (queryPurchasesScheduler != null) {
            queryPurchasesScheduler.stop();
            // Set to null so that a submission finishing later does not reset a stopped scheduler;
            // settle checks for null.
            queryPurchasesScheduler = null;
        }
        if (paymentClient != null) {
            paymentClient.destroy();
        }
        if (purchaseConsumer != null) {
            purchaseConsumer.destroy();
        }
        if (purchaseAcknowledgement != null) {
            purchaseAcknowledgement.destroy();
        }
    }

    /**
     * Buys the in-app product.
     */
    public void pay(String productId, IGGPaymentPayload payload) {
        // A normal in-app order carries no official order id, so an empty string goes into the
        // payload.
        purchase(productId, INAPP, IGGGatewayPayload.generateInAppItemPayload(iggId, IGGSDKConstant.OrderType.NORMAL, "", payload));
    }

    public void subscribeTo(String productId, IGGPaymentPayload payload) {
        // Unlike in-app payloads, the subscription payload also carries the game id.
        purchase(productId, SUBS, IGGGatewayPayload.generateSubItemPayload(iggId, gameId, payload));
    }

    /**
     * Buys the in-app product again for an order refunded by fraud (officialOrderId, the rmid).
     */
    public void fraudPay(String productId, String officialOrderId, IGGPaymentPayload payload) {
        // Same path as pay, but with order type FRAUD_REPAY and the official order id placed in
        // the payload.
        purchase(productId, INAPP, IGGGatewayPayload.generateInAppItemPayload(iggId, IGGSDKConstant.OrderType.FRAUD_REPAY, officialOrderId, payload));
    }

    /**
     * A purchase that can't start (client not set up, another purchase running) is told through
     * onIGGPurchaseStartingFinished; one that started ends in onIGGPurchaseFailed or, once the
     * payment server took it, onIGGPurchaseFinished.
     */
    private void purchase(String productId, final String productType, final String developerPayload) {
        // Checked before the purchasing flag is touched, so a rejected call does not block the
        // next purchase.
        if (!available) {
            listener.onIGGPurchaseStartingFinished(IGGException.exception("120303", "10"));
            return;
        }
        // A second call while a flow is running gets 120304 and never reaches the store; the flag
        // is cleared only when the store answers.
        if (!purchasing.compareAndSet(false, true)) {
            listener.onIGGPurchaseStartingFinished(IGGException.exception("120304", "10"));
            return;
        }
        // A random UUID with its dashes removed gives a 32-character hex order number for this
        // flow.
        String orderNumber = UUID.randomUUID().toString().replace("-", "");
        LogUtils.i(TAG, "purchase " + productType + " " + productId + ", order " + orderNumber);
        paymentClient.purchaseFlow(productId, productType, iggId, developerPayload, orderNumber, new IGGPaymentClientPurchasedListener() {
            @Override
            public void onPurchased(IGGException exception, List<IGGPaymentClientPurchase> purchases) {
                // Cleared before handling the result, so the next purchase may start while this
                // one is still being submitted.
                purchasing.set(false);
                // One success may hold several purchases; each is reported and then settled with
                // this flow's payload, with submission failures reported.
                if (exception.isNone() && purchases != null && !purchases.isEmpty()) {
                    for (IGGPaymentClientPurchase purchase : purchases) {
                        listener.onIGGPurchaseSuccessFromPlatfrom(purchase);
                        settle(purchase, developerPayload, true);
                    }
                } else if (TextUtils.equals("-2", exception.getCode()) || TextUtils.equals("-4", exception.getCode())) {
                    listener.onIGGPurchaseStartingFinished(IGGException.exception("120304", "10").underlyingException(exception));
                } else {
                    // Every other failure becomes 120307; -3 is reported as IAB_CANCELED and the
                    // rest as IAB_PURCHASE, with no purchase attached.
                    IGGPayment.IGGPurchaseFailureType type = TextUtils.equals("-3", exception.getCode())
                            ? IGGPayment.IGGPurchaseFailureType.IAB_CANCELED : IGGPayment.IGGPurchaseFailureType.IAB_PURCHASE;
                    listener.onIGGPurchaseFailed(IGGException.exception("120307", "10").underlyingException(exception), type, null);
                }
            }
        });
    }

    /**
     * The store's unfinished purchases, found by the scheduler: each not handled yet is submitted
     * again with the payload it was made with, kept when its first submission failed (else the one
     * it carries, else a default one).
     */
    @Override
    public void onQueryPurchasesScheduleResult(IGGException exception, List<IGGPaymentClientPurchase> purchases) {
        // A null list means there is nothing to retry; the exception is not reported either way.
        if (purchases == null) {
            return;
        }
        for (IGGPaymentClientPurchase purchase : purchases) {
            // The stored payload comes first because settle saves the one a failed submission
            // used; for example, a failed fraud repay retries with its FRAUD_REPAY payload.
            String payload = paymentStorage.payload(payloadKey(purchase));
            if (TextUtils.isEmpty(payload)) {
                payload = purchase.getDeveloperPayload();
            }
            if (TextUtils.isEmpty(payload)) {
                // As a last resort, a normal in-app payload is built with the current IGG id and
                // no game payload, whatever the item type.
                payload = IGGGatewayPayload.generateInAppItemPayload(iggId, IGGSDKConstant.OrderType.NORMAL, "", null);
            }
            // Retries fail quietly, and settle's key check skips purchases already in flight.
            settle(purchase, payload, false);
        }
    }

    /**
     * Submits the purchase, then consumes or acknowledges it; the listener hears the end when the
     * store let it go, and a failed submission when reportFailure (a retry fails quietly).
     */
    private void settle(final IGGPaymentClientPurchase purchase, final String developerPayload, final boolean reportFailure) {
        // Key for handledPurchases: the token, or the purchase id when the store gives no token.
        final String key = purchase.getToken() != null ? purchase.getToken() : purchase.getPurchaseId();
        // Pending purchases wait for the store, and a null key cannot be tracked. add returns
        // false for a key already taken, so a purchase seen by both the flow and the scheduler is
        // submitted once.
        if (purchase.isPending() || key == null || !handledPurchases.add(key)) {
            return;
        }
        purchaseService.submit(paymentType, purchase, gameId, iggId, developerPayload, new SubmittalFinishedListener() {
            @Override
            public void onIGGPurchaseSubmittalFinished(boolean success, IGGPaymentDeliveryState state, IGGPaymentClientPurchase submitted, int retryInterval) {
                if (!success) {
                    LogUtils.w(TAG, "payment server did not take " + key + ", retry in " + retryInterval + "s");
                    // Dropping the key lets the next scheduled query submit it again.
                    handledPurchases.remove(key);
                    // Saved under payloadKey, the same key onQueryPurchasesScheduleResult reads,
                    // so the retry reuses this payload.
                    paymentStorage.savePayload(payloadKey(purchase), developerPayload);
                    // Stored and handed to the scheduler, so the next query runs after
                    // retryInterval seconds.
                    paymentStorage.saveRetryInterval(retryInterval);
                    // Read once into a local because destroy may set the field to null in the
                    // meantime.
                    IGGQueryPurchasesScheduler scheduler = queryPurchasesScheduler;
                    if (scheduler != null) {
                        scheduler.reset(retryInterval);
                    }
                    if (reportFailure) {
                        listener.onIGGPurchaseFailed(IGGException.exception("120302", "20"),
                                IGGPayment.IGGPurchaseFailureType.IGG_GATEWAY, purchase);
                    }
                    return;
                }
                // Once the server has taken the purchase, the saved payload is dropped. The key
                // stays in handledPurchases, so later queries do not submit it again.
                paymentStorage.removePayload(payloadKey(purchase));
                finish(purchase, new IGGPaymentGatewayResult(state));
            }
        });
    }

    /**
     * Token, or else order id; this stored-payload key is separate from the handledPurchases key,
     * which falls back to the purchase id.
     */
    private static String payloadKey(IGGPaymentClientPurchase purchase) {
        return purchase.getToken() != null ? purchase.getToken() : purchase.getOrderId();
    }

    private void finish(final IGGPaymentClientPurchase purchase, final IGGPaymentGatewayResult result) {
        if (SUBS.equals(purchase.getItemType())) {
            // Passes the purchase's own developer payload, not the one it was submitted with.
            purchaseAcknowledgement.acknowledge(purchase, purchase.getDeveloperPayload(), new IGGPurchaseAcknowledgement.IGGAcknowledgePurchaseListener() {
                @Override
                public void onAcknowledgeFinished(boolean isSuccess) {
                    finished(isSuccess, purchase, result);
                }
            });
        } else {
            purchaseConsumer.consume(purchase, purchase.getDeveloperPayload(), new IGGPurchaseConsumer.IGGConsumePurchaseListener() {
                @Override
                public void onConsumeFinished(IGGPaymentClientPurchase consumed, boolean isSuccess) {
                    // The consumed purchase handed back is ignored; the original purchase is
                    // reported.
                    finished(isSuccess, purchase, result);
                }
            });
        }
    }

    /**
     * A purchase the store didn't let go of stays for the next retry.
     */
    private void finished(boolean isSuccess, IGGPaymentClientPurchase purchase, IGGPaymentGatewayResult result) {
        // onIGGPurchaseFinished comes only from here, after the server took the purchase and the
        // store let it go.
        if (isSuccess) {
            listener.onIGGPurchaseFinished(IGGException.noneException(), purchase, result);
        } else {
            LogUtils.w(TAG, "store kept " + purchase.getSku() + ", retry later");
            // Removes the same token-or-purchase-id key that settle added, so a later query
            // settles it again, submitting before consuming or acknowledging.
            handledPurchases.remove(purchase.getToken() != null ? purchase.getToken() : purchase.getPurchaseId());
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false before initialize has run, leaving the result to the host.
        return paymentClient != null && paymentClient.onActivityResult(requestCode, resultCode, data);
    }

    public IGGSDKConstant.PaymentType getPaymentType() {
        return paymentType;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getIGGID() {
        return iggId;
    }

    public void setIGGID(String iggId) {
        this.iggId = iggId;
    }

    public boolean isAvailable() {
        return available;
    }
}
