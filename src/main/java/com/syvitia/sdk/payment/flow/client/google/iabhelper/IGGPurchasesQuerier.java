/*
 * Fetches every purchase held in the helper's inventory, one query at a time, through an IabHelper
 * that is created and set up lazily on the first request. query claims a busy flag, then either
 * calls queryAsync directly or first runs setup, whose callback moves on to queryAsync on success.
 * Each accepted request ends in queryFinished on every path this class handles, and queryFinished
 * reports to the listener and then releases the flag. destroy disposes the helper, if one was
 * created.
 */
package com.syvitia.sdk.payment.flow.client.google.iabhelper;

import android.content.Context;

import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.IabResult;
import com.android.trivialdrives.util.Inventory;
import com.android.trivialdrives.util.Purchase;
import com.syvitia.wrapper.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.LogUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class IGGPurchasesQuerier {

    /***************************************** TAG *********************************************************** */
    private static final String TAG = "InventoryQuerier";

    /***************************************** Members ******************************************************** */
    private IabHelper iabHelper = null;
    /**
     * Becomes true only after setup succeeds, so after a failed setup the next query creates a new
     * helper and tries setup again.
     */
    private AtomicBoolean isInited = new AtomicBoolean(false);
    /**
     * Busy flag covering one whole query, from acceptance until queryFinished.
     */
    private AtomicBoolean isQuering = new AtomicBoolean(false);
    private Context context;
    private IGGSDKConstant.PaymentType paymentType;
    public interface IGGQueryTransactionListener{
        void onQueriedFinish(IGGException e, List<Purchase> listPurchaseTransaction);
    }

    public IGGPurchasesQuerier(Context context, IGGSDKConstant.PaymentType payType) {
        this.context = context;
        this.paymentType = payType;
    }

    /***************************************** Query Transaction ********************************************* */

    /**
     * query uncomsumed subscription and IN_APP
     */
    public void query(final IGGQueryTransactionListener listener) {
        // Only one query runs at a time; a call made while the flag is held is logged and dropped,
        // and its listener gets no callback.
        if (isQuering.compareAndSet(false, true)) {
            if ( isInited.get() ) {
                queryAsync(listener);
            }
            else {
                initIabHelper(listener);
            }
        }
        else {
            LogUtils.w(TAG, "Repet query");
        }
    }

    private void queryAsync(final IGGQueryTransactionListener listener) {
        try {
            iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    // Stays null unless the result is a success, so a failed query reaches the
                    // listener as a null list rather than an empty one.
                    List<Purchase> listPurchaseTransaction = null;
                    if ( null != result && result.isSuccess() ){
                        listPurchaseTransaction = inv.getAllPurchases();
                    }
                    queryFinished(listPurchaseTransaction, listener);
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG, "queryAsync!", e);
            queryFinished(null, listener);
        }
    }

    private void initIabHelper(final IGGQueryTransactionListener listener) {
        try {
            iabHelper = IGGIabHelperFactory.create(context, paymentType);
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if ( null != result && result.isSuccess() ) {
                        isInited.set(true);
                        queryAsync(listener);
                    }
                    else {
                        LogUtils.i(TAG, "init IabHelper fail and retry for next request. ");
                        // Failure is signalled by a null list, the same way a failed inventory
                        // query is.
                        queryFinished(null, listener);
                    }
                }
            });
        }
        catch (Exception e) {
            LogUtils.e(TAG, "initIabHelper!", e);
            queryFinished(null, listener);
        }
    }

    /**
     * Notifies the listener and releases the querying flag.
     */
    private void queryFinished(final List<Purchase> listPurchaseTransaction, final IGGQueryTransactionListener listener) {
        if(null != listener) {
            // The exception argument is always the none value, so a null list is the only sign of
            // failure; the listener runs before the flag is released, so a query issued from
            // inside it is rejected.
            listener.onQueriedFinish(IGGException.noneException(), listPurchaseTransaction);
        }
        isQuering.compareAndSet(true, false);
    }

    /***************************************** lifecycle methods ********************************************** */

    public void destroy() {
        if (null != iabHelper) {
            iabHelper.disposeWhenFinished();
        }
    }
}
