/*
 * Exercises IGGPayment against the billing helpers and the item setup in Payments. It covers
 * loading the shop and buying through the Play billing client, the legacy IabHelper and the
 * Samsung IapHelper, as well as the ways a purchase can fail to start or finish. Tests that buy go
 * through initialize(), which waits for the preparing callback. pay or subscribeTo then ends in
 * one of the Purchases callbacks. owned() asks IGGTransactionQuerier what the store still holds,
 * which tells consumed or acknowledged purchases apart from those kept for a retry. Delivery is
 * checked through the payload that Payments records under the purchase token or the Samsung
 * purchase id.
 */
package com.syvitia.sdk.payment;

import static com.syvitia.sdk.payment.PaymentTestSupport.GAME_ID;
import static com.syvitia.sdk.payment.PaymentTestSupport.IGG_ID;
import static com.syvitia.sdk.payment.PaymentTestSupport.await;
import static com.syvitia.sdk.payment.PaymentTestSupport.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.android.trivialdrives.util.IabHelper;
import com.brateno.standin.Payments;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.flow.purchase.IGGTransactionQuerier;
import com.syvitia.sdk.payment.service.IGGPaymentDeliveryState;
import com.syvitia.wrapper.sdk.IGGSDKConstant;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class IGGPaymentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private IGGSDKFundamental sdk;
    /**
     * Store details for 1001 as an in-app product; tests register them so the store can find the
     * SKU. skuDetails rethrows any construction error as unchecked so the static field can be
     * initialized.
     */
    private static final SkuDetails GEMS = skuDetails("{\"productId\":\"1001\",\"type\":\"inapp\",\"price\":\"$0.99\"}");
    private IGGPayment payment;

    @Before
    public void setUp() throws Exception {
        sdk = PaymentTestSupport.start(app);
    }

    @After
    public void tearDown() {
        // payment is assigned inside the tests, so it is null if a test fails before that.
        if (payment != null) {
            payment.destroy();
        }
        sdk.onDestroy();
    }

    @Test
    public void gameLoadsTheShopWithStorePricesAndItsPurchaseLimit() throws Exception {
        // Two android items and one samsung item are added. A GOOGLE_PLAY payment loads only the
        // two android ones, which is why two items come back.
        Payments.addItem(GAME_ID, "android", item(1001, 1, 1, "0.99"));
        Payments.addItem(GAME_ID, "android", item(2001, 2, 1, "4.99"));
        Payments.addItem(GAME_ID, "samsung", item(3001, 1, 1, "1.99"));
        Payments.setPurchaseLimit(GAME_ID, IGG_ID, 2);
        // The store lists 1001 in TWD. price_amount_micros 30000000 is 30 TWD at a million micros
        // per unit, while the USD price of 0.99 from the server is kept alongside it.
        BillingClient.addSkuDetails(new SkuDetails("{\"productId\":\"1001\",\"type\":\"inapp\",\"price\":\"NT$30\","
                + "\"price_amount_micros\":30000000,\"price_currency_code\":\"TWD\"}"));
        payment = new IGGPayment(PaymentTestSupport.activity(), IGGSDKConstant.PaymentType.GOOGLE_PLAY, GAME_ID, IGG_ID, false);

        Items items = new Items();
        assertTrue(payment.loadItems(items));
        await(items.done);

        assertTrue(items.error.isNone());
        assertEquals(2, items.items.size());
        // Subscriptions first, then the in-app items; store prices where the store lists the item.
        IGGGameItem sub = items.items.get(0);
        IGGGameItem gems = items.items.get(1);
        assertEquals(2001, (int) sub.getId());
        // 2001 has no store listing here, so it carries no store price.
        assertNull(sub.getPurchase().getThirdPlatformCurrencyPrice());
        assertEquals(1001, (int) gems.getId());
        assertEquals("NT$30", gems.getPurchase().getThirdPlatformCurrencyPrice());
        assertEquals("TWD", gems.getPurchase().getThirdPlatformPriceCurrencyCode());
        assertEquals(30000000L, gems.getPurchase().getGooglePlayPriceAmountMicros());
        assertEquals(0.99, gems.getPurchase().getUSDPrice(), 0);
        assertEquals(2, payment.getPurchaseLimit());
    }

    @Test
    public void purchaseTheStoreDoesNotCompleteFailsAsCancelled() throws Exception {
        BillingClient.addSkuDetails(GEMS);
        Purchases listener = initialize(IGGSDKConstant.PaymentType.GOOGLE_PLAY, false);

        // No next purchase is set on BillingClient, so the store flow never completes; the
        // purchase fails as cancelled and nothing is delivered.
        payment.pay("1001", null);
        await(listener.done);

        assertEquals(IGGPayment.IGGPurchaseFailureType.IAB_CANCELED, listener.failureType);
        assertEquals("120307", listener.error.getCode());
        assertTrue(Payments.delivered(GAME_ID).isEmpty());
    }

    @Test
    public void paidPurchaseIsDeliveredByThePaymentServerAndConsumed() throws Exception {
        BillingClient.addSkuDetails(GEMS);
        // The purchase token is the key under which Payments records the delivery, which the
        // assertions read back with get("token-1").
        BillingClient.setNextPurchase("GPA.1", "token-1", "signature-1");
        Purchases listener = initialize(IGGSDKConstant.PaymentType.GOOGLE_PLAY, false);

        // The payload's character id, server id and extra map reach the server as cha_id,
        // server_id and extra keys such as note, alongside u_id.
        payment.pay("1001", new IGGPaymentPayload("character-7", 12, Collections.singletonMap("note", "x")));
        await(listener.done);

        assertTrue(listener.error.isNone());
        assertEquals("1001", listener.purchase.getSku());
        assertEquals(IGGPaymentDeliveryState.DELIVERED, listener.result.getDeliveryState());
        JSONObject payload = new JSONObject(Payments.delivered(GAME_ID).get("token-1"));
        assertEquals(IGG_ID, payload.getString("u_id"));
        assertEquals("character-7", payload.getString("cha_id"));
        assertEquals(12, payload.getInt("server_id"));
        assertEquals("x", payload.getString("note"));
        // Consumed: the store holds it no more.
        assertTrue(owned(IGGSDKConstant.PaymentType.GOOGLE_PLAY).isEmpty());
    }

    @Test
    public void subscriptionIsDeliveredAndAcknowledged() throws Exception {
        BillingClient.addSkuDetails(skuDetails("{\"productId\":\"2001\",\"type\":\"subs\",\"price\":\"$4.99\"}"));
        BillingClient.setNextPurchase("GPA.2", "token-2", "signature-2");
        Purchases listener = initialize(IGGSDKConstant.PaymentType.GOOGLE_PLAY, false);

        // subscribeTo is used instead of pay because the SKU is registered with type subs.
        payment.subscribeTo("2001", null);
        await(listener.done);

        assertTrue(listener.error.isNone());
        assertEquals("subs", listener.purchase.getItemType());
        JSONObject payload = new JSONObject(Payments.delivered(GAME_ID).get("token-2"));
        assertEquals(GAME_ID, payload.getString("game_id"));
        // A subscription stays with the user, acknowledged.
        List<IGGPaymentClientPurchase> owned = owned(IGGSDKConstant.PaymentType.GOOGLE_PLAY);
        assertEquals(1, owned.size());
        assertTrue(owned.get(0).isAcknowledged());
    }

    @Test
    public void legacyVersionBuysThroughTheInAppBillingHelper() throws Exception {
        // The legacy flag routes the purchase through IabHelper, and this test passes with no
        // SkuDetails registered.
        IabHelper.setNextPurchase("GPA.3", "token-3", "signature-3");
        Purchases listener = initialize(IGGSDKConstant.PaymentType.GOOGLE_PLAY, true);

        payment.pay("1001", null);
        await(listener.done);

        assertTrue(listener.error.isNone());
        assertEquals("1001", listener.purchase.getSku());
        assertTrue(Payments.delivered(GAME_ID).containsKey("token-3"));
        assertTrue(owned(IGGSDKConstant.PaymentType.GOOGLE_PLAY).isEmpty());
    }

    @Test
    public void samsungPurchaseIsDeliveredByItsPurchaseIdAndConsumed() throws Exception {
        // Samsung purchases are keyed by purchase id in the delivered map rather than by a token.
        IapHelper.setNextPurchase("samsung-purchase-1", "samsung-payment-1", true);
        Purchases listener = initialize(IGGSDKConstant.PaymentType.SAMSUNG, false);

        payment.pay("1001", null);
        await(listener.done);

        assertTrue(listener.error.isNone());
        assertEquals("samsung-purchase-1", listener.purchase.getPurchaseId());
        assertTrue(Payments.delivered(GAME_ID).containsKey("samsung-purchase-1"));
        assertTrue(owned(IGGSDKConstant.PaymentType.SAMSUNG).isEmpty());
    }

    @Test
    public void purchaseThePaymentServerRefusedIsRetriedFromTheStoreWithItsPayload() throws Exception {
        BillingClient.addSkuDetails(GEMS);
        BillingClient.setNextPurchase("GPA.4", "token-4", "signature-4");
        // Runs once for each store, with the purchase that store will complete next.
        assertRetriedWithItsPayload(IGGSDKConstant.PaymentType.GOOGLE_PLAY, "token-4");
        IapHelper.setNextPurchase("samsung-purchase-4", "samsung-payment-4", true);
        assertRetriedWithItsPayload(IGGSDKConstant.PaymentType.SAMSUNG, "samsung-purchase-4");
    }

    private void assertRetriedWithItsPayload(IGGSDKConstant.PaymentType type, String deliveredKey) throws Exception {
        // Without an IGG id the payment server takes no purchase: the store keeps it.
        payment = new IGGPayment(PaymentTestSupport.activity(), type, GAME_ID, "", false);
        Purchases refused = new Purchases();
        payment.initialize(refused);
        await(refused.prepared);
        payment.pay("1001", new IGGPaymentPayload("character-9", 3, Collections.<String, String>emptyMap()));
        await(refused.done);
        // The store completed the purchase but the server refused it, so the querier still finds
        // exactly one purchase.
        assertEquals(IGGPayment.IGGPurchaseFailureType.IGG_GATEWAY, refused.failureType);
        assertEquals(1, owned(type).size());
        // The first payment is ended before the restart; initialize then assigns a new one to the
        // field.
        payment.destroy();

        // The next start finds it in the store, submits it again with the game's character and
        // server, and consumes it.
        Purchases retried = initialize(type, false);
        // There is no pay call: the retry runs on its own after preparing, and done counts down
        // when the retried purchase reports back.
        await(retried.done);

        assertTrue(retried.error.isNone());
        JSONObject payload = new JSONObject(Payments.delivered(GAME_ID).get(deliveredKey));
        assertEquals("character-9", payload.getString("cha_id"));
        assertEquals(3, payload.getInt("server_id"));
        assertTrue(owned(type).isEmpty());
    }

    @Test
    public void purchasesThatCannotStartSayWhy() throws Exception {
        payment = new IGGPayment(PaymentTestSupport.activity(), IGGSDKConstant.PaymentType.GOOGLE_PLAY, GAME_ID, IGG_ID, false);
        Purchases notReady = new Purchases();
        // The store client is not set up yet: nothing to buy with.
        payment.initialize(notReady);
        // pay is called before the preparing callback, and the error is already set when the next
        // line checks it, with no await.
        payment.pay("1001", null);
        assertEquals("120303", notReady.error.getCode());
        await(notReady.prepared);
        payment.destroy();

        BillingClient.addSkuDetails(GEMS);
        Purchases busy = initialize(IGGSDKConstant.PaymentType.GOOGLE_PLAY, false);
        // Two pay calls back to back. The second fails with 120304 but not through
        // onIGGPurchaseFailed, since failureType stays null.
        payment.pay("1001", null);
        payment.pay("1001", null);
        // The second one while the first runs.
        assertEquals("120304", busy.error.getCode());
        assertNull(busy.failureType);
    }

    @Test
    public void loadItemsNeedsAnIGGIdAndShowsTheCachedShopWhenTheServerFails() throws Exception {
        payment = new IGGPayment(PaymentTestSupport.activity(), IGGSDKConstant.PaymentType.GOOGLE_PLAY, GAME_ID, "", false);
        Items noId = new Items();
        // The listener is called before loadItems returns false, so the error can be checked
        // without waiting.
        assertFalse(payment.loadItems(noId));
        assertEquals("120105", noId.error.getCode());
        assertNull(noId.items);
        payment.destroy();

        Payments.addItem(GAME_ID, "android", item(1001, 1, 1, "0.99"));
        payment = new IGGPayment(PaymentTestSupport.activity(), IGGSDKConstant.PaymentType.GOOGLE_PLAY, GAME_ID, IGG_ID, false);
        Items loaded = new Items();
        // This successful load fills the cache that the failing load below hands back.
        payment.loadItems(loaded);
        await(loaded.done);
        payment.destroy();

        // The server has no shop for the game now: the last loaded items come first, while the
        // load is retried.
        Payments.reset();
        payment = new IGGPayment(PaymentTestSupport.activity(), IGGSDKConstant.PaymentType.GOOGLE_PLAY, GAME_ID, IGG_ID, false);
        Items failing = new Items();
        payment.loadItems(failing);
        // Only the cache callback is awaited, and items is still null at that point.
        await(failing.cachedDone);
        assertEquals(1, failing.cached.size());
        assertEquals(1001, (int) failing.cached.get(0).getId());
        assertNull(failing.items);
    }

    /**
     * The unfinished purchases the store holds, as the SDK's transaction querier finds them.
     */
    private List<IGGPaymentClientPurchase> owned(IGGSDKConstant.PaymentType type) throws Exception {
        // Waits for the query, copies any purchases (treating null as none), and then destroys the
        // querier.
        final CountDownLatch done = new CountDownLatch(1);
        final List<IGGPaymentClientPurchase> owned = new ArrayList<>();
        IGGTransactionQuerier querier = new IGGTransactionQuerier(PaymentTestSupport.activity(), type);
        querier.query(new IGGTransactionQuerier.IGGQueryTransactionListener() {
            @Override
            public void onQueriedFinish(IGGException exception, List<IGGPaymentClientPurchase> purchases) {
                if (purchases != null) {
                    owned.addAll(purchases);
                }
                done.countDown();
            }
        });
        await(done);
        querier.destroy();
        return owned;
    }

    private Purchases initialize(IGGSDKConstant.PaymentType type, boolean legacy) throws Exception {
        Activity activity = PaymentTestSupport.activity();
        // Builds a payment for the given type with IGG_ID, waits for preparing, and requires it to
        // succeed. The payment is left in the field for tearDown.
        payment = new IGGPayment(activity, type, GAME_ID, IGG_ID, legacy);
        Purchases listener = new Purchases();
        payment.initialize(listener);
        await(listener.prepared);
        assertTrue(listener.preparing.isNone());
        return listener;
    }

    private static SkuDetails skuDetails(String json) {
        try {
            return new SkuDetails(json);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The two callbacks count down separate latches, so a test can wait for the cached items
     * alone.
     */
    static class Items implements IGGPayment.IGGPaymentItemsListener {
        final CountDownLatch done = new CountDownLatch(1);
        IGGException error;
        List<IGGGameItem> items;
        List<IGGGameItem> cached;
        final CountDownLatch cachedDone = new CountDownLatch(1);

        @Override
        public void onPaymentItemsLoadFinished(IGGException exception, List<IGGGameItem> items) {
            error = exception;
            this.items = items;
            done.countDown();
        }

        @Override
        public void onLoadCachePaymentItemsFinished(List<IGGGameItem> items) {
            cached = items;
            cachedDone.countDown();
        }
    }

    /**
     * done counts down on whichever of the starting, finished or failed callbacks arrives, and
     * error holds that callback's exception. Preparing has its own latch and field.
     */
    static class Purchases implements IGGPayment.IGGPurchaseListener {
        final CountDownLatch prepared = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        IGGException preparing;
        IGGException error;
        IGGPayment.IGGPurchaseFailureType failureType;
        IGGPaymentClientPurchase purchase;
        IGGPaymentGatewayResult result;

        @Override
        public void onIGGPurchasePreparingFinished(IGGException e) {
            preparing = e;
            prepared.countDown();
        }

        @Override
        public void onIGGPurchaseStartingFinished(IGGException e) {
            error = e;
            done.countDown();
        }

        @Override
        public void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem recommendedItem) {
        }

        @Override
        public void onIGGPurchaseFinished(IGGException e, IGGPaymentClientPurchase purchasedItem, IGGPaymentGatewayResult payload) {
            error = e;
            purchase = purchasedItem;
            result = payload;
            done.countDown();
        }

        @Override
        public void onIGGPurchaseFailed(IGGException e, IGGPayment.IGGPurchaseFailureType failureType, IGGPaymentClientPurchase purchasedItem) {
            error = e;
            this.failureType = failureType;
            purchase = purchasedItem;
            done.countDown();
        }
    }
}
