/*
 * Turns subscription and in-app game items into string ID lists, asks the payment client proxy for
 * the store's SKU details, copies each matching SKU's price data into the item's purchase object,
 * and then hands both lists to the caller's callback. The items are changed in place, so the lists
 * passed back are the same objects given to compose. The constructor sets up the proxy and
 * initializes it only for a Google billing client. destroy releases the proxy once the composer is
 * no longer needed.
 */
package com.syvitia.sdk.payment.flow.composing;

import android.app.Activity;
import android.text.TextUtils;

import com.syvitia.wrapper.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.wrapper.sdk.payment.bean.IGGPaymentClientSkuDetails;
import com.syvitia.sdk.payment.flow.client.IGGPaymentClientProxy;
import com.syvitia.sdk.payment.flow.client.google.GoogleBillingPaymentClient;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQuerySkuDetailsResponseListener;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**(Internal) Class that processing items for Payment Processing.
 */
public class IGGPaymentItemsComposer implements IGGPaymentClientInitializeListener{
	
	private final static String TAG = "IGGPaymentItemsComposer";
	
	private IGGPaymentClientProxy paymentClient;
	
	/**
	 * (Internal) Composing progress data notification interface.
	 */
	public interface IGGPaymentCardsComposedListener {
		/**
		 * Callback when did complete composite processing all items.
		 *  
		 * @param error {@link IGGException}. If load fails, returns error;
		 * otherwise, returns none error.
		 * @param gameSubItems the game subscription items.
		 * @param gameItems the game items.
		 */
		void onPaymentCardsComposed(IGGException error, List<IGGGameItem> gameSubItems, List<IGGGameItem> gameItems);
	}


	public IGGPaymentItemsComposer(Activity act, IGGSDKConstant.PaymentType paymentType) {

		// The proxy picks its client from the activity and payment type. init is called only when
		// that client is a GoogleBillingPaymentClient, with this object as the listener.
		paymentClient = new IGGPaymentClientProxy(act, paymentType);
		if(paymentClient.getPaymentClient() instanceof GoogleBillingPaymentClient){
		  paymentClient.init(this);
		}
		
	}

	/**
	 * Composes items.
	 * 
	 * @param subItems the game subscription items.
	 * @param inAppItems the game items.
	 * @param callback the callback that composed result notifies.
	 */
	public void compose(ArrayList<IGGGameItem> subItems, ArrayList<IGGGameItem> inAppItems, IGGPaymentCardsComposedListener callback) {

		querySkuDetails(subItems, inAppItems, callback);
	}
	
	/**
	 * A null list is skipped and leaves its ID list empty. IDs are kept as text because matching
	 * later compares item.getId().toString() with the SKU string.
	 */
	private void querySkuDetails(final ArrayList<IGGGameItem> subItems,final ArrayList<IGGGameItem> inAppItems,final IGGPaymentCardsComposedListener callback){
		
		ArrayList<String> subItemIds = new ArrayList<>();
		ArrayList<String> inAppItemIds = new ArrayList<>();
		
		if (subItems != null) {
			StringBuilder sb = new StringBuilder("Sub item ID:");
			for (IGGGameItem item : subItems) {
				sb.append(' ').append(item.getId());
				subItemIds.add(String.valueOf(item.getId()));
			}
			LogUtils.i(TAG, sb.toString());
		}

		if (inAppItems != null) {
			StringBuilder sb = new StringBuilder("InApp item ID:");
			for (IGGGameItem item : inAppItems) {
				sb.append(' ').append(item.getId());
				inAppItemIds.add(String.valueOf(item.getId()));
			}
			LogUtils.i(TAG, sb.toString());
		}
		
		// The in-app IDs come first and the subscription IDs second, the reverse of this method's
		// parameters.
		paymentClient.querySkuDetails(inAppItemIds, subItemIds, new IGGPaymentClientQuerySkuDetailsResponseListener() {
			
			@Override
			public void onSkuDetailsResponse(IGGException error, List<IGGPaymentClientSkuDetails> skuDetails) {
				
				// The response's error argument is not read: whatever prices could be filled, the
				// callback below always gets noneException and both original lists.
				fillThirdPlatformPrice(skuDetails, subItems);
				fillThirdPlatformPrice(skuDetails, inAppItems);
				
				onPaymentCardsComposed(IGGException.noneException(), callback, subItems, inAppItems);
			}
		});
	}
	
	/**
	 * Every detail is checked against every item, so 3 details and 5 items give 15 comparisons.
	 * Each detail is logged on every call, and this runs once per list, so each detail is logged
	 * twice per response.
	 */
	private void fillThirdPlatformPrice(List<IGGPaymentClientSkuDetails> skuDetails, List<IGGGameItem> items){
		
		if (items != null) {
			
			for (IGGPaymentClientSkuDetails skuDetail : skuDetails) {
				
				LogUtils.i(TAG, "SkuDetails ID:"+skuDetail.getSku() 
						+", SkuDetails Price:"+skuDetail.getPrice() 
						+", SkuDetails Price Currency Code:"+skuDetail.getPriceCurrencyCode()
						+", SkuDetails OriginalPrice： "+skuDetail.getOriginalPrice());
				
				for (IGGGameItem item : items) {
					fillThirdPlatformPrice(skuDetail, item);
				}
			}
		}
	}
	
	private void fillThirdPlatformPrice(IGGPaymentClientSkuDetails skuDetail, IGGGameItem item){
		
		try{
			// An item matches when its id text equals the SKU, e.g. id 1001 matches SKU "1001".
			// Any exception, such as a null id or a null purchase, is logged and skips only this
			// item and detail pair.
			if(TextUtils.equals(item.getId().toString(), skuDetail.getSku())){
				
				item.getPurchase().setGooglePlayPriceAmountMicros(skuDetail.getPriceAmountMicros());
				item.getPurchase().setThirdPlatformCurrencyPrice(skuDetail.getPrice());
				item.getPurchase().setThirdPlatformPriceCurrencyCode(skuDetail.getPriceCurrencyCode());
				item.getPurchase().setThirdPlatformOriginalCurrencyPrice(skuDetail.getOriginalPrice());
			}
		}catch(Exception e){
			LogUtils.e(TAG, "fillThirdPlatformPrice", e);
		}
	}
	
	private void onPaymentCardsComposed(IGGException error, IGGPaymentCardsComposedListener callback,
			List<IGGGameItem> gameSubItems, List<IGGGameItem> gameItems){
		
		// With a null callback the composed result is dropped without notice.
		if(callback != null){
			callback.onPaymentCardsComposed(error, gameSubItems, gameItems);
		}
	}
	
	/**
	 * Cleans up.
	 */
	public void destroy() {
		
		if(paymentClient != null){
			LogUtils.i(TAG, "IGGPaymentItemsComposer destroy:"+paymentClient);
			paymentClient.destroy();
		}
	}

	/**
	 * The initialization result is ignored, and compose does not wait for it before querying.
	 */
	@Override
	public void onInitialized(IGGException error) {
	  
	}
}
