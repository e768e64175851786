/*
 * Tests IGGIapManager against the Appstore PurchasingService the tests configure. setUp adds shop
 * item 501 for the "amazonmobile" platform and a matching consumable product, builds the manager
 * for the game and IGG_ID, and registers an IGGIapPurchasingListener that routes Appstore
 * responses into the manager. loadProducts follows a game's order: loadItems, then getProductData
 * in batches, after which the manager hands the product map to Events. Each purchase or update
 * query ends in one Events callback, which sets the result string and opens the ended latch.
 */
package com.syvitia.sdk.payment.amazon_iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Receipt;
import com.brateno.standin.Payments;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.SDKTestSupport;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The Amazon Appstore purchase as a game runs it: the game registers the SDK's purchasing
 * listener, loads the items, asks the Appstore for their products in batches, then buys.
 */
@RunWith(RobolectricTestRunner.class)
public class IGGIapManagerTest {
    private static final String GAME_ID = SDKTestSupport.GAME_ID;
    /**
     * The id the manager submits with receipts; the delivered receipt's u_id must equal it.
     */
    private static final String IGG_ID = "2100002";
    private final Application app = RuntimeEnvironment.getApplication();
    private IGGSDKFundamental sdk;
    private IGGIapManager manager;
    /**
     * Receives product, purchase and preparing callbacks from the manager.
     */
    private final Events events = new Events();

    @Before
    public void setUp() throws Exception {
        Payments.reset();
        // Clears users, products and queued purchases left by an earlier test.
        PurchasingService.reset();
        sdk = SDKTestSupport.start(app, SDKTestSupport.builder());
        // Item 501 is a category 1 consumable; the Appstore product below uses the same id as its
        // SKU so the two can be matched.
        Payments.addItem(GAME_ID, "amazonmobile", "{\"id\":501,\"name\":\"gems\",\"point\":50,\"category\":1,\"type\":1}");
        PurchasingService.addProduct(new Product("501", ProductType.CONSUMABLE, "$1.99"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new IGGIapManager(activity, GAME_ID, IGG_ID);
        // The manager is given its listener before the purchasing listener is registered, so
        // responses never find it without one.
        manager.initialize(events);
        PurchasingService.registerListener(activity, new IGGIapPurchasingListener(manager));
    }

    @After
    public void tearDown() {
        // Detaches the purchasing listener so later tests' Appstore responses don't reach this
        // manager.
        PurchasingService.registerListener(app, null);
        sdk.onDestroy();
    }

    @Test
    public void gameBuysOnTheAppstoreAndTheReceiptIsDeliveredAndFulfilled() throws Exception {
        loadProducts();
        assertEquals("$1.99", events.products.get("501").getPrice());
        // isLoadItemsEnd is false right after loadItems and turns true only once the Appstore
        // products have come back.
        assertTrue(manager.isLoadItemsEnd());

        // No Appstore user signed in: the purchase fails.
        assertTrue(manager.pay("501", null));
        await(events.ended);
        assertEquals("failed IAB_PURCHASE null", events.result);

        PurchasingService.setUser("amzn-user-1", "US");
        PurchasingService.setNextPurchase("receipt-1");
        events.reset();
        // Asks the Appstore for the user set just above, so the manager knows the Amazon user
        // before paying.
        manager.getUserData();
        assertTrue(manager.pay("501", null));
        await(events.ended);

        assertEquals("finished receipt-1", events.result);
        assertEquals("amzn-user-1", manager.getUserIapData().getAmazonUserId());
        // The server keys delivery by receipt id, and the stored JSON carries the submitting IGG
        // id in u_id.
        assertEquals(IGG_ID, new JSONObject(Payments.delivered(GAME_ID).get("receipt-1")).getString("u_id"));
        // Fulfilled: the Appstore no longer reports it among the purchase updates.
        events.reset();
        manager.getPurchaseUpdates(true);
        // Nothing should answer, so the Looper runs a fixed while instead of awaiting a latch that
        // would time out.
        idle();
        assertEquals(null, events.result);
    }

    @Test
    public void unfulfilledReceiptIsSubmittedFromThePurchaseUpdates() throws Exception {
        loadProducts();
        // A receipt bought while the game wasn't listening.
        PurchasingService.setUser("amzn-user-1", "US");
        PurchasingService.setNextPurchase("receipt-2");
        // With no listener the purchase response goes nowhere, leaving receipt-2 unfulfilled as if
        // the game had not been listening.
        PurchasingService.registerListener(app, null);
        PurchasingService.purchase("501");
        PurchasingService.registerListener(app, new IGGIapPurchasingListener(manager));

        // The update query returns the unfulfilled receipt; the manager submits it, fulfills it
        // and reports finished.
        manager.getPurchaseUpdates(true);
        await(events.ended);

        assertEquals("finished receipt-2", events.result);
        assertTrue(Payments.delivered(GAME_ID).containsKey("receipt-2"));
    }

    @Test
    public void itemsLoadOnceAndOnlyKnownProductsAreBought() throws Exception {
        // Buying before items have loaded is refused outright.
        assertFalse(manager.pay("501", null));
        loadProducts();

        Loaded again = new Loaded();
        // A second load is refused synchronously, so its error can be read without awaiting.
        manager.loadItems(again);
        assertEquals("120405", again.error.getCode());
        assertEquals("101", again.error.getBaseErrorCode());
        // 999 is not among the loaded items, so pay refuses it.
        assertFalse(manager.pay("999", null));
    }

    /**
     * Loads the items and asks the Appstore for their products, SEARCHPRECOUNT at a time.
     */
    private void loadProducts() throws Exception {
        Loaded loaded = new Loaded();
        manager.loadItems(loaded);
        await(loaded.done);
        // isNone() means the load succeeded.
        assertTrue(loaded.error.isNone());
        assertFalse(manager.isLoadItemsEnd());
        List<String> skus = new ArrayList<>();
        for (IGGGameItem item : loaded.items) {
            skus.add(String.valueOf(item.getId()));
        }
        // Splits the SKUs into batches of SEARCHPRECOUNT. With the single item here, i is 0 and
        // subList(0, min(1, SEARCHPRECOUNT)) yields one batch, {"501"}.
        for (int i = 0; i < skus.size(); i += IGGIapManager.SEARCHPRECOUNT) {
            Set<String> batch = new HashSet<>(skus.subList(i, Math.min(skus.size(), i + IGGIapManager.SEARCHPRECOUNT)));
            PurchasingService.getProductData(batch);
        }
        // Opens when the manager passes the product map to onIGGGetPurchaseProuduct.
        await(events.productsLoaded);
    }

    /**
     * Runs the main Looper 50 times with 10 ms sleeps, about half a second.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Polls the latch every 10 ms, running the main Looper between polls, and fails after 60
     * seconds.
     */
    private static void await(CountDownLatch latch) throws InterruptedException {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(60);
        while (!latch.await(10, TimeUnit.MILLISECONDS)) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertTrue("no answer in time", System.currentTimeMillis() < end);
        }
    }

    /**
     * Keeps the load result; the fields are read after done opens.
     */
    static class Loaded implements IGGIapManager.PaymentItemsListener {
        final CountDownLatch done = new CountDownLatch(1);
        IGGException error;
        List<IGGGameItem> items;

        @Override
        public void onPaymentItemsLoadFinished(IGGException exception, List<IGGGameItem> gameItem) {
            error = exception;
            items = gameItem;
            done.countDown();
        }
    }

    static class Events implements IGGIapManager.IGGPurchaseListener {
        /**
         * Final because products load once per test; ended and result are reset per purchase.
         */
        final CountDownLatch productsLoaded = new CountDownLatch(1);
        Map<String, Product> products;
        CountDownLatch ended = new CountDownLatch(1);
        String result;

        void reset() {
            ended = new CountDownLatch(1);
            result = null;
        }

        @Override
        public void onIGGPurchaseFailed(IGGIapManager.IGGPurchaseFailureType failureType, String message) {
            // A null message prints as "null", which is what the first purchase's assertion
            // matches.
            result = "failed " + failureType + " " + message;
            ended.countDown();
        }

        @Override
        public void onIGGGetPurchaseProuduct(Map<String, Product> productMap) {
            products = productMap;
            productsLoaded.countDown();
        }

        @Override
        public void onIGGPurchaseFinished(Receipt receipt) {
            result = "finished " + receipt.getReceiptId();
            ended.countDown();
        }

        @Override
        public void onIGGPurchasePreparingFailedFinished(IGGIapManager.AmazonPreparingFailureType failureType, String message) {
            result = "preparing failed " + failureType;
            ended.countDown();
        }
    }
}
