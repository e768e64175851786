package com.syvitia.sdk.payment.flow.composing;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.service.bean.IGGGameItemAndUserLimit;
import com.syvitia.sdk.service.PaymentService;
import com.syvitia.sdk.service.PaymentServiceAGImpl;
import com.syvitia.sdk.service.listener.PaymentItemsAndUserLimitListener;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;

/**(Internal) Class that loads game items for Payment Processing.
 */
public abstract class BasePaymentCardsLoader {

	private static final String TAG = "BasePaymentCardsLoader";
	
	/** PaymentService instance. */
	protected PaymentService service;
	/** IGG ID of the user. */
	protected String IGGID;
	/** Third-party payment channel identifier. */
	protected String channelName;

	/**
	 * Creates a new instance of {@code BasePaymentCardsLoader}.
	 * <p>
	 * You will initiate a load request for game items after creating
	 * {@code BasePaymentCardsLoader} instance and set {@link IGGPaymentCardsLoadedListener}.
	 */
	public BasePaymentCardsLoader(String IGGID, String channelName) {
		service = new PaymentServiceAGImpl();
		this.IGGID =  IGGID;
		this.channelName = channelName;
	}

	/**
	 * Loads items.
	 * 
	 * @param callback the callback that the loading result notifies
	 */
	public abstract void loadItems(IGGPaymentCardsLoadedListener callback);

	/**
	 * (Internal) Query result notification callback.
	 */
	public static interface IGGPaymentCardsLoadedListener {
		
		/**
		 * Called when items has been load.
		 * 
		 * @param error {@link IGGException}. If load fails, returns error;
		 * otherwise, returns none error.
		 * @param result items load result; if load fails, returns null.
		 */
		void onPaymentCardsLoaded(IGGException error, Result result);
		
	}
	
	/**
	 * Turns a service result into exactly one of four calls: three error kinds chosen by error
	 * code, or onFinish on success.
	 */
	protected static abstract class IGGServiceResultListener implements PaymentItemsAndUserLimitListener {
		
		@Override
		public void onPaymentItemsLoadFinished(IGGException err, IGGGameItemAndUserLimit result) {
			// Assumes err is never null; success is signalled by a non-occurred exception, not by
			// null.
			if (err.isOccurred()) {
				parseException(err);
				return;
			}
			onFinish(result);
		}
		
		private void parseException(IGGException err) {
			// A code that cannot be read as an integer stays 0 and so falls through to
			// onUnknownError.
			int code = 0;
			try {
				code = err.getCodeInteger();
			} catch (Exception e) {
				LogUtils.e(TAG, "", e);
			}
			
			switch (code) {
			// Codes 4000 and 6000 are treated as network failures, 5000 and 5001 as bad response
			// data.
			case 4000:
			case 6000:
				onNetError(err);
				break;
			case 5000:
			case 5001:
				onResponseDataError(err);
				break;

			default:
				onUnknownError(err);
				break;
			}
		}

		public abstract void onNetError(IGGException err);
		public abstract void onResponseDataError(IGGException err);
		public abstract void onUnknownError(IGGException err);
		public abstract void onFinish(IGGGameItemAndUserLimit result);
	}
	
	/**
	 * Each error kind is wrapped in its own loader error code, with the service error kept as the
	 * underlying exception; on any error the result passed on is null.
	 */
	protected IGGServiceResultListener getServiceResultListener(final IGGPaymentCardsLoadedListener callback) {
		return new IGGServiceResultListener() {
			
			@Override
			public void onUnknownError(IGGException err) {
				// not network and service exception
				callback.onPaymentCardsLoaded(IGGException
						.exception("120101", "20")
						.underlyingException(err), null);
			}
			
			@Override
			public void onResponseDataError(IGGException err) {
				// service exception
				callback.onPaymentCardsLoaded(IGGException
						.exception("120103", "20")
						.underlyingException(err), null);
			}
			
			@Override
			public void onNetError(IGGException err) {

				callback.onPaymentCardsLoaded(IGGException
						.exception("120102", "32")
						.underlyingException(err), null);
			}
			
			@Override
			public void onFinish(IGGGameItemAndUserLimit result) {

				// The item lists are copied into new ArrayLists, so later changes to the Result
				// lists do not touch the service result's lists.
				Result cp = new Result(
						new ArrayList<>(result.getIGGGameSubItems()),
						new ArrayList<>(result.getIGGGameItems()),
						result.getPurchaseLimit());

				callback.onPaymentCardsLoaded(IGGException.noneException(), cp);
			}
		};
	}

	/**
	 * Holds the loaded subscription items, in-app items and purchase limit; the lists are stored
	 * as given, not copied.
	 */
	public static class Result {

		private ArrayList<IGGGameItem> gameSubsItems;
		private ArrayList<IGGGameItem> gameInAppItems;
		private int purchaseLimit;

		public Result(ArrayList<IGGGameItem> subItems,
				ArrayList<IGGGameItem> gameItems, int purchaseLimit) {
			
			gameSubsItems = subItems;
			gameInAppItems = gameItems;
			this.purchaseLimit = purchaseLimit;
		}
		
		public ArrayList<IGGGameItem> getIGGGameSubItems() {
			return gameSubsItems;
		}

		public ArrayList<IGGGameItem> getIGGGameItems() {
			return gameInAppItems;
		}

		public int getPurchaseLimit() {
			return purchaseLimit;
		}
	}

}
