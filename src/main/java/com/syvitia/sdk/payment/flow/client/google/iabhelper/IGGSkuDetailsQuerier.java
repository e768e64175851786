/*
 * Looks up details for two lists of SKU ids, one request at a time, through an IabHelper that is
 * created and set up lazily on the first request. compose claims a busy flag, then either calls
 * querySkusAsync directly or first runs setup, whose callback continues to querySkusAsync on
 * success. querySkusAsync copies both id lists and passes them to the helper in a single call.
 * Each accepted request ends in onPaymentCardsComposed on every path this class handles, which
 * notifies the listener and then releases the flag.
 */
package com.syvitia.sdk.payment.flow.client.google.iabhelper;

import android.content.Context;

import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.IabResult;
import com.android.trivialdrives.util.SkuDetails;
import com.syvitia.wrapper.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class IGGSkuDetailsQuerier {

    /***************************************** TAG *********************************************************** */
    private static final String TAG = "IGGPaymentItemsComposer";

    /***************************************** Members ******************************************************** */
    private IabHelper iabHelper = null;
    /**
     * True only after a successful setup; while it is false, each compose creates a new helper and
     * runs setup again.
     */
    private AtomicBoolean isInited = new AtomicBoolean(false);
    /**
     * Busy flag held across one whole compose, from acceptance until onPaymentCardsComposed.
     */
    private AtomicBoolean isComposeing = new AtomicBoolean(false);
    private Context context;
    private IGGSDKConstant.PaymentType paymentType;

    public interface IGGPaymentCardsComposedListener {
        void onPaymentCardsComposed(IGGException e, List<SkuDetails> listSkuDetails);
    }

    public IGGSkuDetailsQuerier(Context context, IGGSDKConstant.PaymentType payType) {
        this.context = context;
        this.paymentType = payType;
    }

    /***************************************** compose ***************************************** */

    /**
     * compose IGGPaymentCard
     */
    public void compose(final List<String> skuIds,
                        final List<String> otherSkuIds,
                        final IGGPaymentCardsComposedListener listener) {
        // A compose made while another is running is logged and dropped, and its listener is never
        // called.
        if (isComposeing.compareAndSet(false, true)) {
            if ( isInited.get() ) {
                querySkusAsync(skuIds, otherSkuIds, listener);
            }
            else {
                initIabHelper(skuIds, otherSkuIds, listener);
            }
        }
        else {
            LogUtils.w(TAG, "Repet compose");
        }
    }

    private void initIabHelper(final List<String> skuIds,
                               final List<String> otherSkuIds,
                               final IGGPaymentCardsComposedListener listener) {
        try {
            iabHelper = IGGIabHelperFactory.create(context, paymentType);
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (null != result && result.isSuccess()) {
                        isInited.set(true);
                        querySkusAsync(skuIds, otherSkuIds, listener);
                    }
                    else {
                        LogUtils.i(TAG, "init IabHelper fail and retry for next request. ");
                        // Setup failure is reported as a null details list with the none
                        // exception, the same shape a thrown error produces.
                        onPaymentCardsComposed(IGGException.noneException(), listener, null);
                    }
                }
            });
        }
        catch (Exception e) {
            LogUtils.e(TAG, "initIabHelper!", e);
            onPaymentCardsComposed(IGGException.noneException(), listener, null);
        }
    }

    /**
     * Queries details for the item skus and the other skus.
     */
    private void querySkusAsync(List<String> skuIds,
                                List<String> otherSkuIds,
                                final IGGPaymentCardsComposedListener listener) {

        // Copying into fresh lists turns a null argument into an empty list; for example, skuIds
        // null and otherSkuIds ["a"] give an empty item list and a sub list of ["a"].
        final List<String> queryItemSkuIds = new ArrayList<String>();
        final List<String> querySubSkuIds = new ArrayList<String>();
        if(null != skuIds) {
            queryItemSkuIds.addAll(skuIds);
        }
        if(null != otherSkuIds) {
            querySubSkuIds.addAll(otherSkuIds);
        }

        try {
            // The other ids go in the first argument and the item ids in the second; swapping
            // these arguments would swap which list the helper treats as which.
            iabHelper.getSkuDetails(querySubSkuIds, queryItemSkuIds, new IabHelper.QuerySkuDetailsFinishedListener() {

                @Override
                public void onQuerySkuDetailsFinished(IabResult result, List<SkuDetails> listSkuDetails) {
                    // The result is not checked: whatever list the helper supplies, null or not,
                    // is forwarded unchanged with the none exception.
                    onPaymentCardsComposed(IGGException.noneException(), listener, listSkuDetails);
                }
            });
        }
        catch (Exception e) {
            LogUtils.e(TAG, "getSkuDetails!", e);
            onPaymentCardsComposed(IGGException.noneException(), listener, null);
        }
    }

    /**
     * Notifies the listener and releases the composing flag.
     */
    private void onPaymentCardsComposed(final IGGException e, final IGGPaymentCardsComposedListener listener, final List<SkuDetails> listSkuDetails) {
        if (null != listener) {
            // The listener runs before the flag is cleared, so calling compose from inside this
            // callback is rejected as a repeat.
            listener.onPaymentCardsComposed(e, listSkuDetails);
        }
        isComposeing.compareAndSet(true, false);
    }

    /***************************************** lifecycle methods ********************************************** */

    public void destroy() {
        // Guards against destroy being called before any compose has created a helper.
        if (null != iabHelper) {
            iabHelper.disposeWhenFinished();
        }
    }
}
