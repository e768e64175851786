/*
 * Consumes one purchase at a time through an IabHelper that is created and set up lazily on the
 * first request. consume() claims the isConsuming flag, then either calls consumeAsync directly or
 * first runs initIabHelper, whose successful setup callback continues into consumeAsync. Failed
 * setup, exceptions and the helper's consume callback all end in consumeFinished, which reports to
 * the listener and frees the flag for the next request. destroy() disposes the helper when the
 * owner is done.
 */
package com.syvitia.wrapper.sdk.payment.flow.client.google.iabhelper;

import android.content.Context;
import android.util.Log;

import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.IabResult;
import com.android.trivialdrives.util.Purchase;
import com.syvitia.sdk.payment.flow.client.google.iabhelper.IGGIabHelperFactory;
import com.syvitia.wrapper.sdk.IGGSDKConstant;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <li>Consumes purchases through IabHelper, one request at a time.
 * </li>
 */
public class IGGPurchaseConsumer {

	private static final String TAG = "PurchaseConsumer";

	private IabHelper iabHelper = null;
	private Context context = null;
	private IGGSDKConstant.PaymentType paymentType;

	/**
	 * Set only after a successful setup and never cleared here, so a failed setup leaves it false
	 * and the next consume() creates and sets up a fresh helper.
	 */
	private AtomicBoolean isInited = new AtomicBoolean(false);
	/**
	 * Allows one request at a time: it is claimed in consume() and released in consumeFinished().
	 */
	private AtomicBoolean isConsuming = new AtomicBoolean(false);

	/**
	 * @param context
	 * @param paymentType
	 */
	public IGGPurchaseConsumer(Context context, IGGSDKConstant.PaymentType paymentType) {
		this.context = context;
		this.paymentType = paymentType;
	}

	/**
	 * <li>Consume async a purchase. Will call back onConsumeFinished() after the purchase has been
	 * consumed or consuming failed.</li>
	 * 
	 * @param purchase
	 * @param listener
	 */
	public void consume(final Purchase purchase, final IGGConsumePurchaseListener listener) {
		// A call made while another is in flight is only logged and its listener is never called,
		// so callers must wait for the previous callback before trying again.
		if (isConsuming.compareAndSet(false, true)) {
			if (isInited.get()) { // for enhance the performance
				consumeAsync(purchase, listener);
			} else { // create IabHelper
				initIabHelper(purchase, listener);
			}
		} else {
			Log.w(TAG, "Repet consume");
		}
	}

	private void consumeAsync(final Purchase purchase, final IGGConsumePurchaseListener listener) {

		try {
			if (purchase != null) {
				iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {

					@Override
					public void onConsumeFinished(Purchase purchase, IabResult result) {
						// A null result counts as a failed consume.
						boolean success = (result == null ? false : result.isSuccess());
						consumeFinished(purchase, success, listener);
					}
				});
			} else {
				// A null purchase is reported as a failed consume without touching the helper.
				consumeFinished(purchase, false, listener);
			}
		} catch (Exception e) {
			// An exception from the helper is reported as a failure so that the flag is still
			// released.
			Log.e(TAG, "consumeAsync!", e);
			consumeFinished(purchase, false, listener);
		}

	}

	private void initIabHelper(final Purchase purchase, final IGGConsumePurchaseListener listener) {
		try {
			iabHelper = IGGIabHelperFactory.create(context, paymentType);
			iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

				@Override
				public void onIabSetupFinished(IabResult result) {
					// A failed setup leaves isInited false, so the next request retries setup.
					if (result == null || !result.isSuccess()) {// create fail.
						Log.i(TAG, "init IabHelper fail and retry for next request. ");
						consumeFinished(purchase, false, listener);
					} else {// create success
						isInited.set(true);
						consumeAsync(purchase, listener);
					}
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "initIabHelper!", e);
			consumeFinished(purchase, false, listener);
		}
	}

	/**
	 * The listener is notified before the flag is released, so a consume() called from inside the
	 * callback is rejected as a repeat.
	 */
	private void consumeFinished(Purchase purchase, boolean success, IGGConsumePurchaseListener listener) {
		if (listener != null) {
			listener.onConsumeFinished(purchase, success);
		}
		isConsuming.compareAndSet(true, false);
	}

	/**
	 * Disposes the IabHelper once its pending operations finish.
	 */
	public void destroy() {
		// Null until the first request reaches initIabHelper, so calling destroy() before any
		// request does nothing.
		if (iabHelper != null) {
			iabHelper.disposeWhenFinished();
		}
	}

	public interface IGGConsumePurchaseListener {
		void onConsumeFinished(Purchase consumedPurchase, boolean success);

	}

}
