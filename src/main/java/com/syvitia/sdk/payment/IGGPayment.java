/*
 * Serves as the public payment facade. Purchase flow goes to an IGGNewPayment, and item catalogs
 * come from an IGGPaymentItemsLoadingManager. The constructor sets the proxy's legacy flag and
 * creates the flow. initialize must then be given a listener, which receives the flow's state
 * callbacks. loadItems builds the items manager lazily and rebuilds it whenever the flow's IGG id
 * changes. Most other calls delegate straight to the flow, and destroy releases both objects.
 */
package com.syvitia.sdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.syvitia.wrapper.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.wrapper.sdk.payment.bean.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.payment.flow.IGGNewPayment;
import com.syvitia.sdk.payment.flow.client.IGGPaymentClientProxy;
import com.syvitia.sdk.payment.flow.composing.IGGPaymentItemsLoadingManager;
import com.syvitia.sdk.payment.flow.listener.IIGGLoadItemsListener;
import com.syvitia.sdk.payment.flow.listener.IIGGPurchaseStateListener;
import com.syvitia.util.LogUtils;

public class IGGPayment implements IIGGPayment {

    /**
     * Failure categories passed to IGGPurchaseListener.onIGGPurchaseFailed.
     */
    public enum IGGPurchaseFailureType {
        IAB_SETUP,
        IAB_PURCHASE,
        IGG_GATEWAY,
        IAB_CANCELED
    }

    private static final String TAG = "IGGPayment";

    private IGGNewPayment payment;

    /**
     * Starts as "". loadItems rejects empty ids, so the first accepted call always differs from it
     * and creates the manager.
     */
    private String prevIGGId = "";
    private IGGPaymentItemsLoadingManager manager;
    private Activity activity = null;
    private IGGSDKConstant.PaymentType paymentType = null;
    /**
     * Read only when a manager is created, so a change through the setter applies after the next
     * IGG id change.
     */
    private boolean isGetThirdPlatormPrice = true;

    public IGGPayment(Activity activity, IGGSDKConstant.PaymentType paymentType, String gameId,
                      String iggId, boolean useLegacyVersion) {
        this.activity = activity;
        this.paymentType = paymentType;
        LogUtils.i(TAG, "paymentType:" + paymentType);
        LogUtils.i(TAG, "gameId:" + gameId);
        LogUtils.i(TAG, "IGGID:" + iggId);

        // The legacy flag is a static field on the proxy. It affects every instance, and each new
        // IGGPayment overwrites it.
        IGGPaymentClientProxy.USE_LEGACY_VERSION = useLegacyVersion;

        payment = new IGGNewPayment(activity, paymentType, gameId, iggId);
    }

    public IGGPayment(Activity activity, String gameId, String iggId, boolean useLegacyVersion) {
        // Defaults the payment type to Google Play.
        this(activity, IGGSDKConstant.PaymentType.GOOGLE_PLAY, gameId, iggId, useLegacyVersion);
    }

    @Override
    public void initialize(final IGGPurchaseListener listener) {
        // Adapts the flow's state listener to the public one, passing each callback through with
        // the same arguments.
        payment.initialize(new IIGGPurchaseStateListener() {
            @Override
            public void onIGGPurchasePreparingFinished(IGGException e) {
                listener.onIGGPurchasePreparingFinished(e);
            }

            @Override
            public void onIGGPurchaseStartingFinished(IGGException e) {
                listener.onIGGPurchaseStartingFinished(e);
            }

            // Not forwarded, because IGGPurchaseListener has no matching method.
            @Override
            public void onIGGPurchaseSuccessFromPlatfrom(IGGPaymentClientPurchase purchase) {

            }

            @Override
            public void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem recommendedItem) {
                listener.onIGGSubscriptionShouldMakeRecurringPaymentsInstead(recommendedItem);
            }

            @Override
            public void onIGGPurchaseFinished(IGGException e, IGGPaymentClientPurchase purchasedItem, IGGPaymentGatewayResult payload) {
                listener.onIGGPurchaseFinished(e, purchasedItem, payload);
            }

            @Override
            public void onIGGPurchaseFailed(IGGException e, IGGPurchaseFailureType failureType, IGGPaymentClientPurchase purchasedItem) {
                listener.onIGGPurchaseFailed(e, failureType, purchasedItem);
            }
        });
    }

    @Override
    public void destroy() {
        // Both are checked because the manager stays null until a loadItems call succeeds.
        if (payment != null) {
            payment.destroy();
        }
        if (manager != null) {
            manager.destroy();
        }
    }

    public boolean loadItems(IGGPaymentItemsListener listener) {
        // Samsung payments request the "samsung" item type. Every other payment type uses
        // "android".
        if (paymentType == IGGSDKConstant.PaymentType.SAMSUNG) {
            return loadItems("samsung", listener);
        } else {
            return loadItems("android", listener);
        }
    }

    public boolean loadItems(String type, IGGPaymentItemsListener listener) {
        String iggId = getIGGID();

        // A null or empty IGG id reports an error with null items, returns false, and leaves any
        // existing manager in place.
        if (TextUtils.isEmpty(iggId)) {
            listener.onPaymentItemsLoadFinished(IGGExceptionUtils.instantiatedIGGException("120105", "10"), null);
            return false;
        }

        // Example: ids "A" then "A" reuse one manager. A later "B" destroys it and creates a new
        // one for "B", so items never mix across accounts.
        if (!prevIGGId.equals(iggId)) {
            prevIGGId = iggId;

            if (manager != null) {
                manager.destroy();
            }
            manager = new IGGPaymentItemsLoadingManager(activity, paymentType, iggId, type, isGetThirdPlatormPrice);
        }
        return manager.loadItems(listener);
    }

    public void setGetThirdPlatormPrice(boolean isGetThirdPlatormPrice) {
        this.isGetThirdPlatormPrice = isGetThirdPlatormPrice;
    }

    @Override
    public void fraudPay(String gameOrderId, String officialOrderId, IGGPaymentPayload payload) {
        payment.fraudPay(gameOrderId, officialOrderId, payload);
    }

    @Override
    public void pay(String gameOrderId, IGGPaymentPayload payload) {
        payment.pay(gameOrderId, payload);
    }

    @Override
    public void subscribeTo(String gameOrderId, IGGPaymentPayload payload) {
        payment.subscribeTo(gameOrderId, payload);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return payment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public IGGSDKConstant.PaymentType getPaymentType() {
        return payment.getPaymentType();
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public String getGameId() {
        return payment.getGameId();
    }

    @Override
    public void setGameId(String gameId) {
        payment.setGameId(gameId);
    }

    @Override
    public String getIGGID() {
        // Comes from the flow, so setIGGID decides which id the next loadItems call checks.
        return payment.getIGGID();
    }

    @Override
    public void setIGGID(String iggid) {
        payment.setIGGID(iggid);
    }

    public int getPurchaseLimit() {

        // Before any manager exists, reports the "none" limitation value.
        if (manager == null) {
            return IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone.getValue();
        }

        return manager.getPurchaseLimit();
    }

    @Override
    public boolean isAvailable() {
        return payment.isAvailable();
    }

    public interface IGGPaymentItemsListener extends IIGGLoadItemsListener {

    }

    public interface IGGPurchaseListener {

        public void onIGGPurchasePreparingFinished(IGGException e);

        public void onIGGPurchaseStartingFinished(IGGException e);

        public void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem recommendedItem);

        public void onIGGPurchaseFinished(IGGException e, IGGPaymentClientPurchase purchasedItem, IGGPaymentGatewayResult payload);

        public void onIGGPurchaseFailed(IGGException e, IGGPurchaseFailureType failureType, IGGPaymentClientPurchase purchasedItem);
    }
}
