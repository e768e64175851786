/*
 * Tests the repayment flow that lists repayment products and repays one. Each test starts the SDK
 * with an empty shop and empty stores, adds two shop items and a Play SKU for only one of them,
 * and gives the IGGRepayment a proxy that supplies its IGG id. A test calls initialize, lets the
 * main Looper settle so the store can connect, and then queries or repays. Events turns each
 * listener callback into a word in a space-separated log, and the terminal callbacks open its
 * latch. Repaying before the Looper has settled fails at once.
 */
package com.syvitia.sdk.payment;

import static com.syvitia.sdk.payment.PaymentTestSupport.GAME_ID;
import static com.syvitia.sdk.payment.PaymentTestSupport.IGG_ID;
import static com.syvitia.sdk.payment.PaymentTestSupport.await;
import static com.syvitia.sdk.payment.PaymentTestSupport.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.brateno.standin.Payments;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGProduct;
import com.syvitia.sdk.payment.bean.IGGRepaymentItem;
import com.syvitia.sdk.payment.listener.IIGGRepaymentListener;
import com.syvitia.sdk.payment.listener.IQueryRepaymentProductsListener;
import com.syvitia.wrapper.sdk.IGGSDKConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The repayment the ticket page's JS bridge drives: its products, and repaying one.
 */
@RunWith(RobolectricTestRunner.class)
public class IGGRepaymentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private IGGSDKFundamental sdk;
    private IGGRepayment repayment;
    /**
     * Shared by every repay in a test; reset() must run between repays because the latch only
     * opens once.
     */
    private final Events events = new Events();

    @Before
    public void setUp() throws Exception {
        // start resets Payments, BillingClient, IabHelper and IapHelper before starting the SDK,
        // so items and SKUs from an earlier test are gone.
        sdk = PaymentTestSupport.start(app);
        // Both items are category 1 at 0.99 and differ only in id and type, 11 against 1. The
        // query below expects only 1101, so 1001 is the item that must be left out.
        Payments.addItem(GAME_ID, "android", item(1101, 1, 11, "0.99"));
        Payments.addItem(GAME_ID, "android", item(1001, 1, 1, "0.99"));
        // Only 1101 has store details, and these supply the price fields the query asserts. 0.99
        // USD is 0.99 × 1,000,000 = 990000 micros.
        BillingClient.addSkuDetails(new SkuDetails("{\"productId\":\"1101\",\"type\":\"inapp\",\"price\":\"$0.99\","
                + "\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}"));
        repayment = new IGGRepayment();
        // The repayment reads the player's IGG id through this proxy instead of taking it as an
        // argument; here it is fixed to IGG_ID.
        repayment.setRepaymentCompatProxy(new IGGRepaymentCompatProxy() {
            @Override
            public String getIGGID() {
                return IGG_ID;
            }
        });
    }

    @After
    public void tearDown() {
        // The repayment is destroyed before the SDK it runs on.
        repayment.destroy();
        sdk.onDestroy();
    }

    @Test
    public void ticketPageListsRepaymentProductsAndRepaysOne() throws Exception {
        repayment.initialize(PaymentTestSupport.activity(), events);
        // Pumps the main Looper for about half a second so the store's connection callbacks run
        // before any query or repay.
        PaymentTestSupport.settle();

        final CountDownLatch queried = new CountDownLatch(1);
        final List<IGGProduct> products = new ArrayList<>();
        // Starts true, so the assertFalse below proves the callback actually wrote false.
        final boolean[] hasOrder = {true};
        repayment.queryProducts(new IQueryRepaymentProductsListener() {
            @Override
            public void onQueried(IGGException error, boolean order, List<IGGProduct> productLists) {
                products.addAll(productLists);
                hasOrder[0] = order;
                queried.countDown();
            }
        });
        // Blocks while running the main Looper, where store answers arrive, and fails after 60
        // seconds.
        await(queried);
        // Only the repayment category, with the store's price.
        assertEquals(1, products.size());
        assertEquals("1101", products.get(0).id);
        assertEquals("$0.99", products.get(0).price);
        assertEquals(990000L, products.get(0).priceAmountMicros);
        assertEquals("USD", products.get(0).currencyCode);
        // No unfinished purchase exists yet, so no pending order is reported.
        assertFalse(hasOrder[0]);

        IGGRepaymentItem item = new IGGRepaymentItem();
        item.id = "1101";
        // No purchase is queued in BillingClient yet, so this attempt logs "purchasing" and then
        // ends in a failure code.
        repayment.repay(item);
        await(events.ended);
        assertEquals("purchasing failed:120704", events.log());

        // Queues the store's answer to the next purchase: order id, token and signature.
        BillingClient.setNextPurchase("GPA.5", "token-5", "signature-5");
        // Clears the log and replaces the spent latch; without it the next await would return at
        // once.
        events.reset();
        repayment.repay(item);
        await(events.ended);
        // Both "purchasing" and "purchased" precede "finished", and only "finished" opens the
        // latch.
        assertEquals("purchasing purchased finished", events.log());
        // The payment server keys what it delivered by purchase token.
        assertTrue(Payments.delivered(GAME_ID).containsKey("token-5"));
    }

    @Test
    public void unfinishedPurchaseOfARepaymentProductIsReportedAsAnOrder() throws Exception {
        repayment.initialize(PaymentTestSupport.activity(), events);
        PaymentTestSupport.settle();
        // Bought, but the payment server took nothing without an IGG id: the store keeps it.
        BillingClient.setNextPurchase("GPA.6", "token-6", "signature-6");
        // A plain Play payment for the same game buys 1101 outside the repayment object, so the
        // purchase stays in the store unconsumed.
        IGGPayment payment = new IGGPayment(PaymentTestSupport.activity(), IGGSDKConstant.PaymentType.GOOGLE_PLAY, GAME_ID, "", false);
        // Borrows the listener from IGGPaymentTest; its prepared latch gates pay and its done
        // latch marks the end of the purchase.
        IGGPaymentTest.Purchases refused = new IGGPaymentTest.Purchases();
        payment.initialize(refused);
        await(refused.prepared);
        payment.pay("1101", null);
        await(refused.done);
        // The payment object is released once its purchase has ended; the purchase itself stays
        // with BillingClient.
        payment.destroy();

        final CountDownLatch queried = new CountDownLatch(1);
        // Starts false, the opposite of the first test, so assertTrue proves the callback set it.
        final boolean[] hasOrder = {false};
        repayment.queryProducts(new IQueryRepaymentProductsListener() {
            @Override
            public void onQueried(IGGException error, boolean order, List<IGGProduct> productLists) {
                hasOrder[0] = order;
                queried.countDown();
            }
        });
        await(queried);

        assertTrue(hasOrder[0]);
    }

    @Test
    public void repayBeforeTheStoreIsReadyFails() throws Exception {
        // No settle follows, so the store is not ready when repay is called.
        repayment.initialize(PaymentTestSupport.activity(), events);
        IGGRepaymentItem item = new IGGRepaymentItem();
        item.id = "1101";

        repayment.repay(item);

        // The failure is reported synchronously inside repay, so the log is read without awaiting
        // the latch.
        assertEquals("repayment failed:120701", events.log());
    }

    static class Events implements IIGGRepaymentListener {
        /**
         * Events are appended with a trailing space; log() trims the last one, so "a b " reads as
         * "a b".
         */
        private final StringBuilder log = new StringBuilder();
        /**
         * Not final because reset() swaps in a fresh latch for each repay.
         */
        CountDownLatch ended = new CountDownLatch(1);

        void reset() {
            log.setLength(0);
            ended = new CountDownLatch(1);
        }

        /**
         * Synchronized like add, because callbacks may come on SDK threads while the test thread
         * reads.
         */
        synchronized String log() {
            return log.toString().trim();
        }

        /**
         * end is true only for the failure, gateway, repayment and finished callbacks, which close
         * a transaction; purchasing and purchased are steps along the way.
         */
        private synchronized void add(String event, boolean end) {
            log.append(event).append(' ');
            if (end) {
                ended.countDown();
            }
        }

        @Override
        public void onTransactionPurchasePurchasing(IGGException e, IGGRepaymentItem item) {
            add("purchasing", false);
        }

        @Override
        public void onTransactionPurchasePurchased(IGGException e, IGGRepaymentItem item) {
            add("purchased", false);
        }

        @Override
        public void onTransactionPurchaseFailed(IGGException e, IGGRepaymentItem item) {
            // The code is recorded so tests can tell failures apart, for example "failed:120704".
            add("failed:" + e.getCode(), true);
        }

        @Override
        public void onTransactionPurchaseFinished(IGGException e, IGGRepaymentItem item) {
            add("finished", true);
        }

        @Override
        public void onGatewayFailed(IGGException e, IGGRepaymentItem item) {
            add("gateway failed:" + e.getCode(), true);
        }

        @Override
        public void onRepaymentFailed(IGGException e, IGGRepaymentItem item) {
            add("repayment failed:" + e.getCode(), true);
        }
    }
}
