/*
 * Consumes one in-app purchase at a time through an IabHelper that is created and set up lazily on
 * the first request. consume claims a busy flag, then either calls consumeAsync directly or first
 * runs setup, whose callback continues to consumeAsync on success. Each path of an accepted
 * request that this class handles (success, setup failure, null purchase or thrown exception) ends
 * in consumeFinished, which reports to the listener and then clears the busy flag. destroy
 * disposes the helper, if one was created.
 */
package com.syvitia.sdk.payment.flow.client.google.iabhelper;

import android.content.Context;

import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.IabResult;
import com.android.trivialdrives.util.Purchase;
import com.syvitia.wrapper.sdk.IGGSDKConstant;
import com.syvitia.util.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class IGGPurchaseConsumer {

    /***************************************** TAG *********************************************************** */
    private static final String TAG = "PurchaseConsumer";

    /***************************************** Members ******************************************************** */
    private IabHelper iabHelper = null;
    /**
     * Set only after a successful setup; a failed setup leaves it false, so the next consume
     * builds a new helper and runs setup again.
     */
    private AtomicBoolean isInited = new AtomicBoolean(false);
    /**
     * Busy flag, held from the moment consume accepts a request until consumeFinished clears it.
     */
    private AtomicBoolean isConsuming = new AtomicBoolean(false);
    private Context context;
    private IGGSDKConstant.PaymentType paymentType;
    public interface IGGConsumePurchaseListener{
        void onConsumeFinished(Purchase purchase, boolean success);
    }

    public IGGPurchaseConsumer(Context context, IGGSDKConstant.PaymentType payType) {
        this.context = context;
        this.paymentType = payType;
    }

    /***************************************** Consume ******************************************************* */

    /**
     * consume a purchase
     */
    public void consume(final Purchase purchase, final IGGConsumePurchaseListener listener) {
        // Atomically claims the busy flag; while a request is in progress, a second call is
        // dropped with only a warning and its listener is never called.
        if (isConsuming.compareAndSet(false, true)) {
            if ( isInited.get() ) {
                consumeAsync(purchase, listener);
            }
            else {
                initIabHelper(purchase, listener);
            }
        }
        else {
            LogUtils.w(TAG, "Repet consume");
        }
    }

    private void consumeAsync(final Purchase purchase, final IGGConsumePurchaseListener listener) {
        try {
            if(null != purchase) {
                iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                    @Override
                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                        // A null result counts as a failure instead of causing an exception.
                        final boolean isSuccess = null != result && result.isSuccess();
                        consumeFinished(purchase, isSuccess, listener);
                    }
                });
            } else {
                // A null purchase is reported as a failure without contacting the helper; on the
                // first call, setup still runs before this point.
                consumeFinished(purchase, false, listener);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "consumeAsync!", e);
            consumeFinished(purchase, false, listener);
        }
    }

    private void initIabHelper(final Purchase purchase, final IGGConsumePurchaseListener listener) {
        try {
            iabHelper = IGGIabHelperFactory.create(context, paymentType);
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (null != result && result.isSuccess()) {
                        isInited.set(true);
                        consumeAsync(purchase, listener);
                    }
                    else {
                        LogUtils.i(TAG, "init IabHelper fail and retry for next request. ");
                        // The purchase is still passed back so the listener can tell which request
                        // failed.
                        consumeFinished(purchase, false, listener);
                    }
                }
            });
        }
        catch (Exception e) {
            LogUtils.e(TAG, "initIabHelper!", e);
            consumeFinished(purchase, false, listener);
        }
    }

    /**
     * Notifies the listener and releases the consuming flag.
     */
    private void consumeFinished(final Purchase purchase, final boolean isSuccess, final IGGConsumePurchaseListener listener) {
        if(null != listener) {
            // The listener runs before the flag is cleared, so a consume call made from inside the
            // listener is still rejected as a repeat.
            listener.onConsumeFinished(purchase, isSuccess);
        }
        isConsuming.compareAndSet(true, false);
    }

    /***************************************** lifecycle methods ********************************************** */

    public void destroy() {
        // Guards the case where destroy is called before any request has created a helper.
        if (null != iabHelper) {
            iabHelper.disposeWhenFinished();
        }
    }
}
