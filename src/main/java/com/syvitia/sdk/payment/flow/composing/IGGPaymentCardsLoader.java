package com.syvitia.sdk.payment.flow.composing;

/**(Internal) Class that loads game items for Payment Processing.
 */
public class IGGPaymentCardsLoader extends BasePaymentCardsLoader {

	private static final String TAG = "PaymentCardsLoader";

	/**
	 * Creates a new instance of {@code IGGPaymentCardsLoader}.
	 * <p>
	 * You will initiate a load request for game items after creating
	 * {@code IGGPaymentCardsLoader} instance and set {@link IGGPaymentCardsLoadedListener}.
	 */
	public IGGPaymentCardsLoader(String IGGID, String channelName) {
		super(IGGID, channelName);
	}

	/**
	 * Loads items.
	 * 
	 * @param callback the callback that the loading result notifies
	 */
	public void loadItems(IGGPaymentCardsLoadedListener callback) {
		// Passes an empty string and true as the third and fourth arguments, unlike the Google
		// loader, which passes null and false.
		service.loadItemsAndUserLimit(IGGID, channelName, "", true, getServiceResultListener(callback));
	}

}
