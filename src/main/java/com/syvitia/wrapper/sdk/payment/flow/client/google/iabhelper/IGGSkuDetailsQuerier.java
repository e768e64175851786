/*
 * Looks up product details for lists of subscription and in-app SKUs through an IabHelper set up
 * lazily on the first request, one request at a time. compose() claims the isComposeing flag and
 * either queries directly or goes through initIabHelper, whose successful setup continues into
 * querySkusAsync. querySkusAsync copies the two input lists and hands them to getSkuDetails. Setup
 * failures, exceptions and the lookup callback all go through onPaymentCardsComposed, which always
 * passes noneException() and then releases the flag; setup failures and exceptions deliver a null
 * list.
 */
package com.syvitia.wrapper.sdk.payment.flow.client.google.iabhelper;

import android.content.Context;
import android.util.Log;

import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.IabResult;
import com.android.trivialdrives.util.SkuDetails;
import com.syvitia.sdk.payment.flow.client.google.iabhelper.IGGIabHelperFactory;
import com.syvitia.wrapper.sdk.IGGSDKConstant;
import com.syvitia.wrapper.sdk.error.IGGWrapperException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <li>
 * <b>IGGSkuDetailsQuerier</b> queries the details (such as price) for game products.
 * On error the listener gets a null list.</li>
 * 
 */
public class IGGSkuDetailsQuerier {

	private static final String TAG = "IGGSkuDetailsQuerier";
	private IabHelper iabHelper = null;
	private Context context = null;
	private IGGSDKConstant.PaymentType paymentType;

	/**
	 * Set true only after setup succeeds; a failed setup leaves it false, so the next compose()
	 * retries with a new helper.
	 */
	private AtomicBoolean isInited = new AtomicBoolean(false);
	/**
	 * Claimed in compose() and released in onPaymentCardsComposed, so only one lookup runs at a
	 * time.
	 */
	private AtomicBoolean isComposeing = new AtomicBoolean(false);

	/**
	 * @param context
	 * @param paymentType
	 */
	public IGGSkuDetailsQuerier(Context context, IGGSDKConstant.PaymentType paymentType) {
		this.context = context;
		this.paymentType = paymentType;
	}

	/**
	 * <li>Compose a list of payment cards for UI use.</li>
	 * 
	 * @param gameSubsItems
	 * @param gameInAppItems
	 * @param listener
	 *            gets null if not initialized or some exception happened.
	 */
	public void compose(final List<String> gameSubsItems, final List<String> gameInAppItems,
			final IGGPaymentCardsComposedListener listener) {
		// While a compose is pending, further calls are only logged and their listeners never hear
		// back.
		if (isComposeing.compareAndSet(false, true)) {
			if (isInited.get()) { // for enhance the performance
				querySkusAsync(gameSubsItems, gameInAppItems, listener);
			} else { // create IabHelper
				initIabHelper(gameSubsItems, gameInAppItems, listener);
			}
		} else {
			Log.w(TAG, "Repet compose");
		}
	}

	private void initIabHelper(final List<String> gameSubsItems, final List<String> gameInAppItems,
			final IGGPaymentCardsComposedListener listener) {
		try {
			iabHelper = IGGIabHelperFactory.create(context, paymentType);
			iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

				@Override
				public void onIabSetupFinished(IabResult result) {
					// A setup failure yields a null list with noneException(), the same result as
					// an exception during setup.
					if (result == null || !result.isSuccess()) {// create fail.
						Log.i(TAG, "init IabHelper fail and retry for next request. ");
						onPaymentCardsComposed(IGGWrapperException.noneException(), listener, null);
					} else {// create success
						isInited.set(true);
						querySkusAsync(gameSubsItems, gameInAppItems, listener);
					}
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "initIabHelper!", e);
			onPaymentCardsComposed(IGGWrapperException.noneException(), listener, null);
		}
	}

	private void querySkusAsync(final List<String> gameSubsItems, final List<String> gameInAppItems,
			final IGGPaymentCardsComposedListener listener) {
		// A null input list becomes an empty list; for example, two subscription SKUs and a null
		// in-app list give a skuSubsList of size 2 and an empty skuInAppList.
		List<String> skuSubsList = new ArrayList<String>();
		List<String> skuInAppList = new ArrayList<String>();

		// length is shared by both loops and reassigned before each one.
		int length = 0;
		if (gameSubsItems != null) {
			Log.i(TAG, "gameSubsItems != null(" + gameSubsItems.size() + ")");
			length = gameSubsItems.size();
			for (int index = 0; index < length; index++) {
				skuSubsList.add(gameSubsItems.get(index));
			}
		}
		if (gameInAppItems != null) {
			Log.i(TAG, "gameInAppItems != null(" + gameInAppItems.size() + ")");
			length = gameInAppItems.size();
			for (int index = 0; index < length; index++) {
				skuInAppList.add(gameInAppItems.get(index));
			}
		}

		try {
			// getSkuDetails takes the in-app list first and the subscription list second, the
			// reverse of compose()'s parameter order.
			iabHelper.getSkuDetails(skuInAppList, skuSubsList, new IabHelper.QuerySkuDetailsFinishedListener() {

				@Override
				public void onQuerySkuDetailsFinished(IabResult result, List<SkuDetails> skuDetails) {
					// The IabResult is not checked here; whatever list the helper returns is
					// passed straight to the listener.
					onPaymentCardsComposed(IGGWrapperException.noneException(), listener, skuDetails);
				}
			});
		} catch (Exception e) {
			// An exception thrown while starting the lookup becomes a null list so that the flag
			// is still released.
			Log.e(TAG, "getSkuDetails!", e);
			onPaymentCardsComposed(IGGWrapperException.noneException(), listener, null);
		}
	}

	/**
	 * The listener is called before the flag is released, so a compose() called from inside the
	 * callback is rejected as a repeat.
	 */
	private void onPaymentCardsComposed(IGGWrapperException error,
			IGGPaymentCardsComposedListener listener, List<SkuDetails> skuDetails) {
		if (listener != null) {
			listener.onPaymentCardsComposed(error, skuDetails);
		}
		isComposeing.compareAndSet(true, false);
	}

	/**
	 * Disposes the IabHelper once its pending operations finish.
	 */
	public void destroy() {
		// Does nothing if no compose has ever reached setup.
		if (iabHelper != null) {
			iabHelper.disposeWhenFinished();
		}
	}

	public interface IGGPaymentCardsComposedListener {
		public void onPaymentCardsComposed(IGGWrapperException exception,
				List<SkuDetails> skuDetails);
	}
}
