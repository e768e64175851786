/*
 * Runs one item load at a time. It fetches items and the purchase limit through the Google-channel
 * loader, caches them, optionally fills store prices through the composer, and gives the caller
 * one merged list. isLoading blocks a second load while one is running. isInterrupted records
 * destroy, and cleanup is put off until the running load ends. On failure, cached items are
 * offered first, then retries run on a Timer thread until the failure count runs out. loadFinish
 * resets the per-load state so a new load can start.
 */
package com.syvitia.sdk.payment.flow.composing;

import android.app.Activity;

import com.syvitia.wrapper.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.wrapper.sdk.payment.bean.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.payment.flow.cache.IGGPaymentItemsCacheManager;
import com.syvitia.sdk.payment.flow.listener.IIGGLoadItemsListener;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**(Internal) Class that processing items for Payment Processing.
 */
public class IGGPaymentItemsLoadingManager implements BasePaymentCardsLoader.IGGPaymentCardsLoadedListener,IGGPaymentItemsComposer.IGGPaymentCardsComposedListener {

	private final static String TAG = "ItemsLoadingManager";
	private IGGPaymentItemsComposer composer;
	private IGGPaymentGoogleCardsLoader loader;
	private IIGGLoadItemsListener listener;
	private BasePaymentCardsLoader.Result loadedCards;
	/**
	 * This field is kept after loadFinish, so getPurchaseLimit reports the last successful load.
	 */
	private BasePaymentCardsLoader.Result cacheLoadedCards;
	private boolean isGetThirdPlatormPrice;
	private Timer timer;
	private int failureCount = 0;
	
	private AtomicBoolean isLoading = new AtomicBoolean(false);
	private AtomicBoolean isInterrupted = new AtomicBoolean(false);
	private IGGPaymentItemsCacheManager cacheManager;

	public IGGPaymentItemsLoadingManager(Activity act, IGGSDKConstant.PaymentType paymentType, String IGGID, String channelName, boolean isGetThirdPlatormPrice) {
		this.isGetThirdPlatormPrice = isGetThirdPlatormPrice;
		timer = new Timer();
		composer = new IGGPaymentItemsComposer(act, paymentType);
		loader = new IGGPaymentGoogleCardsLoader(IGGID, channelName);
		cacheManager = new IGGPaymentItemsCacheManager();
	}

	public boolean loadItems(final IIGGLoadItemsListener callback) {
		// Returns false when a load is already running or destroy has been called.
		if (isLoading.compareAndSet(false, true) && !isInterrupted.get()) {
			listener = callback;
			loadItemsInternal();
			return true;
		}
		return false;
	}

	public void destroy() {
		// While a load runs, the composer and timer are not released here. The end-of-load path or
		// the timer task releases them once it sees isInterrupted.
		if (isInterrupted.compareAndSet(false, true)) {
			if (!isLoading.get())
				destroyInternal();
		}
	}

	public int getPurchaseLimit() {
		// Before any successful load, this falls back to the None limitation value.
		return cacheLoadedCards != null ? cacheLoadedCards.getPurchaseLimit() : IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone.getValue();
	}
	
	public void setGetGooglePlayPrice(boolean isGet){
		isGetThirdPlatormPrice = isGet;
	}
	
	private void loadItemsInternal() {

		// When loadedCards is non-null, items loaded but composing failed, so a retry repeats only
		// the price step.
		if (loadedCards != null) { // retry
			composeIfNeed();
		} else {
			loadItems();
		}
	}

	private void loadItems() {
		
		loader.loadItems(this);
	}

	@Override
	public void onPaymentCardsLoaded(IGGException error, BasePaymentCardsLoader.Result result) {

		if (error.isOccurred()) {
			LogUtils.e(TAG, "onPaymentCardsLoaded error.isOccurred:" + failureCount);
			// This is called before retryLoad increments failureCount, so cached items are offered
			// only on the first failure of a load.
			onLoadCachePaymentItemsFinished();
			if (!retryLoad()) {
				onPaymentItemsLoadFinished(error, null, null);
			}

			return;
		}
		loadedCards = result;
		cacheLoadedCards = result;
		cacheResult(loadedCards.getIGGGameSubItems(), loadedCards.getIGGGameItems());
		composeIfNeed();
	}

	private void composeIfNeed() {

		ArrayList<IGGGameItem> inAppItems = loadedCards.getIGGGameItems();
		ArrayList<IGGGameItem> subs = loadedCards.getIGGGameSubItems();

		// Composing is skipped when prices are not wanted or both lists are null or empty. In that
		// case the items are delivered unpriced at once.
		if (isGetThirdPlatormPrice && ((inAppItems != null && inAppItems.size() > 0) || (subs != null && subs.size() > 0))) {
			composer.compose(subs, inAppItems, this);
		} else {
			onPaymentItemsLoadFinished(IGGException.noneException(), subs, inAppItems);
		}
	}

	@Override
	public void onPaymentCardsComposed(IGGException error, List<IGGGameItem> gameSubItems, List<IGGGameItem> gameItems) {

		if (error.isOccurred()) {
			LogUtils.e(TAG, "onPaymentCardsComposed error.isOccurred:" + failureCount);
			onLoadCachePaymentItemsFinished();
			if (!retryLoad()) {
				// Once retries are exhausted, the caller still gets noneException and the unpriced
				// items, not an error.
				onPaymentItemsLoadFinished(IGGException.noneException(), gameSubItems, gameItems);
			}
		} else {
			cacheResult(gameSubItems, gameItems);
			onPaymentItemsLoadFinished(error, gameSubItems, gameItems);
		}
		LogUtils.i(TAG, "compose end");
	}
	
	private void cacheResult(List<IGGGameItem> gameSubItems, List<IGGGameItem> gameItems) {
		cacheManager.saveGameItems(gameItems);
		cacheManager.saveGameSubsItems(gameSubItems);
	}

	private boolean retryLoad() {
		if (isInterrupted.get()) {
			destroyInternal();
			return false;
		}
		// The tenth failure ends the load. Failures 1 and 2 wait 3000 ms and failures 3 to 9 wait
		// 20000 ms, so about 146 s pass before the final error.
		if (++failureCount == 10) {
			return false;
		}
		// The task runs on the Timer's thread. If destroy came during the wait, it ends the load
		// and releases the resources instead of retrying.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (!isInterrupted.get()) {
					loadItemsInternal();
				} else {
					loadFinish();
					destroyInternal();
				}
			}
		};
		if (failureCount < 3) {
			timer.schedule(task, 3000);
		} else {
			timer.schedule(task, 20000);
		}
		return true;
	}

	private void onPaymentItemsLoadFinished(IGGException error, List<IGGGameItem> gameSubItems, List<IGGGameItem> gameItems) {
		LogUtils.i(TAG, "onLoadFinished");
		// The listener is not called after destroy. loadFinish then clears isLoading so loadItems
		// can start a new load.
		if (listener != null && !isInterrupted.get()){
			LogUtils.i(TAG, "onLoadFinished--(listener != null)");
			listener.onPaymentItemsLoadFinished(error, mergeGameItems(gameSubItems, gameItems));
		}
		if (isInterrupted.get()) {
			destroyInternal();
		}
		loadFinish();
	}
	
	private void onLoadCachePaymentItemsFinished(){
		
		if (failureCount == 0 && listener != null && !isInterrupted.get()) {

			List<IGGGameItem> items = new ArrayList<IGGGameItem>();
			List<IGGGameItem> gameSubItems = cacheManager.loadGameSubsItems();
			if (gameSubItems != null && gameSubItems.size() > 0) {
				items.addAll(gameSubItems);
			}
			List<IGGGameItem> gameItems = cacheManager.loadGameItems();
			if (gameItems != null && gameItems.size() > 0) {
				items.addAll(gameItems);
			}

			listener.onLoadCachePaymentItemsFinished(items);
		}
	}
	
	private void loadFinish() {
		listener = null;
		failureCount = 0;
		loadedCards = null;
		isLoading.set(false);
	}

	private void destroyInternal() {
		composer.destroy();
		timer.cancel();
	}

	private List<IGGGameItem> mergeGameItems(List<IGGGameItem> gameSubItems, List<IGGGameItem> gameItems) {

		// Returns a new list with subscriptions first and then in-app items. A null or empty input
		// is skipped, so the result is never null.
		List<IGGGameItem> items = new ArrayList<IGGGameItem>();
		if (gameSubItems != null && gameSubItems.size() > 0) {
			items.addAll(gameSubItems);
		}
		if (gameItems != null && gameItems.size() > 0) {
			items.addAll(gameItems);
		}
		return items;
	}

}
