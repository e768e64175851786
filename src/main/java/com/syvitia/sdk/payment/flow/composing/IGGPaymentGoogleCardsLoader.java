package com.syvitia.sdk.payment.flow.composing;

/**(Internal) Class that loads game items for Payment Processing.
 */
public class IGGPaymentGoogleCardsLoader extends BasePaymentCardsLoader {

  
  /**
   * Creates a new instance of {@code IGGPaymentGoogleCardsLoader}.
   * <p>
   * You will initiate a load request for game items after creating
   * {@code IGGPaymentGoogleCardsLoader} instance and set {@link IGGPaymentCardsLoadedListener}.
   */
  public IGGPaymentGoogleCardsLoader(String IGGID, String channelName) {
    super(IGGID, channelName);
  }
  
  /**
   * Loads items.
   * 
   * @param callback the callback that the loading result notifies
   */
  public void loadItems(IGGPaymentCardsLoadedListener callback) {
    // Passes null and false where IGGPaymentCardsLoader passes an empty string and true; the
    // result still goes through the shared error mapping.
    service.loadItemsAndUserLimit(IGGID, channelName, null, false, getServiceResultListener(callback));
  }

}
