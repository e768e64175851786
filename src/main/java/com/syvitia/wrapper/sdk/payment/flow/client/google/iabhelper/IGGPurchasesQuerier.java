/*
 * Fetches the user's owned purchases through an IabHelper that is set up lazily on the first
 * query, allowing one query at a time. query() claims the isQuering flag and either queries at
 * once or runs setup first, and a successful setup callback continues into queryAsync. Results and
 * failures both go through queryFinished, which always passes noneException(), signals failure
 * only by a null list, and then releases the flag.
 */
package com.syvitia.wrapper.sdk.payment.flow.client.google.iabhelper;

import android.content.Context;
import android.util.Log;

import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.IabResult;
import com.android.trivialdrives.util.Inventory;
import com.android.trivialdrives.util.Purchase;
import com.syvitia.sdk.payment.flow.client.google.iabhelper.IGGIabHelperFactory;
import com.syvitia.wrapper.sdk.IGGSDKConstant;
import com.syvitia.wrapper.sdk.error.IGGWrapperException;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <b>IGGPurchasesQuerier</b> queries the purchases of the user. <li>On error the listener gets a
 * null list.
 * 
 */
public class IGGPurchasesQuerier {

	private static final String TAG = "InventoryQuerier";
	private IabHelper iabHelper = null;
	private Context context = null;
	private IGGSDKConstant.PaymentType paymentType;

	/**
	 * Stays false after a failed setup, so the next query builds and sets up a new helper.
	 */
	private AtomicBoolean isInited = new AtomicBoolean(false);
	private AtomicBoolean isQuering = new AtomicBoolean(false);

	/**
	 * @param context
	 * @param paymentType
	 */
	public IGGPurchasesQuerier(Context context, IGGSDKConstant.PaymentType paymentType) {
		this.context = context;
		this.paymentType = paymentType;
	}

	/**
	 * <li>query all transaction of the user;</li>
	 */
	public void query(IGGQueryTransactionListener listener) {
		// A second query while one is pending is logged and dropped, and its listener is never
		// called.
		if (isQuering.compareAndSet(false, true)) {
			if (isInited.get()) { // for enhance the performance
				queryAsync(listener);
			} else {
				initIabHelper(listener);
			}
		} else {
			Log.w(TAG, "Repet query");
		}
	}

	private void queryAsync(final IGGQueryTransactionListener listener) {
		try {
			iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {

				@Override
				public void onQueryInventoryFinished(IabResult result, Inventory inv) {
					// Stays null when the result is null or unsuccessful, which is how a failure
					// reaches the listener.
					List<Purchase> listPurchase = null;
					if (result != null && result.isSuccess()) {
						listPurchase = inv.getAllPurchases();
					}

					queryFinished(listPurchase, listener);

				}
			});
		} catch (Exception e) {
			// An exception thrown while starting the query is reported as a null list so that the
			// flag is released.
			Log.e(TAG, "queryAsync!", e);
			queryFinished(null, listener);

		}

	}

	private void initIabHelper(final IGGQueryTransactionListener listener) {
		try {
			iabHelper = IGGIabHelperFactory.create(context, paymentType);
			iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

				@Override
				public void onIabSetupFinished(IabResult result) {
					// A failed setup does not set isInited, so the next query tries setup again.
					if (result == null || !result.isSuccess()) {// create fail.
						Log.i(TAG, "init IabHelper fail and retry for next request. ");
						queryFinished(null, listener);
					} else {// create success
						isInited.set(true);
						queryAsync(listener);
					}
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "initIabHelper!", e);
			queryFinished(null, listener);
		}
	}

	/**
	 * The listener runs before the flag is released, so a query started from inside the callback
	 * is treated as a repeat.
	 */
	private void queryFinished(List<Purchase> listPurchase, IGGQueryTransactionListener listener) {
		if (listener != null) {
			listener.onQueriedFinish(IGGWrapperException.noneException(), listPurchase);
		}
		isQuering.compareAndSet(true, false);
	}

	/**
	 * Disposes the IabHelper once its pending operations finish.
	 */
	public void destroy() {
		// There is nothing to dispose if no query has ever reached setup.
		if (iabHelper != null) {
			iabHelper.disposeWhenFinished();
		}
	}

	public interface IGGQueryTransactionListener {
		void onQueriedFinish(IGGWrapperException exception, List<Purchase> purchases);
	}

}
