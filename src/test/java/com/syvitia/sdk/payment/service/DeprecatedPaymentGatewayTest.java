/*
 * Tests the payment server calls: IGGPaymentGateway.submit delivering a Google Play purchase, and
 * IGGNewPaymentGatewayWrapper's subscription notify and availability check. Each test starts the
 * SDK with an empty Payments shop. The notify and available helpers start a call, pump the main
 * Looper until its callback opens a latch, and return a holder with what arrived. In the
 * subscription test the order matters: availability is true before the first notify and false
 * after, a repeat notify still succeeds, and an empty signature is refused.
 */
package com.syvitia.sdk.payment.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.brateno.standin.Payments;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.SDKTestSupport;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.wrapper.sdk.IGGSDKConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The older payment server calls on the payment service's own host: purchase submission, and
 * the subscription notify and availability check with their retry.
 */
@RunWith(RobolectricTestRunner.class)
public class DeprecatedPaymentGatewayTest {
    private static final String GAME_ID = SDKTestSupport.GAME_ID;
    private static final String IGG_ID = "2100003";
    private final Application app = RuntimeEnvironment.getApplication();
    private IGGSDKFundamental sdk;

    @Before
    public void setUp() throws Exception {
        Payments.reset();
        sdk = SDKTestSupport.start(app, SDKTestSupport.builder());
    }

    @After
    public void tearDown() {
        sdk.onDestroy();
    }

    @Test
    public void submittedGooglePlayPurchaseIsDelivered() throws Exception {
        // One-element arrays let the anonymous listener write results the test reads after the
        // latch opens.
        final IGGPaymentDeliveryState[] state = new IGGPaymentDeliveryState[1];
        final boolean[] success = new boolean[1];
        final CountDownLatch done = new CountDownLatch(1);
        // The purchase JSON carries the order id, product id and purchase token the server keys
        // on.
        IGGPaymentClientPurchase purchase = new IGGPaymentClientPurchase("inapp", new Purchase(
                "{\"orderId\":\"GPA.7\",\"productId\":\"1001\",\"purchaseToken\":\"token-7\"}", "signature-7"));

        // The "{}" argument is the payload the server stores; the assertion below reads it back.
        new IGGPaymentGateway().submit(IGGSDKConstant.PaymentType.GOOGLE_PLAY, purchase, GAME_ID, IGG_ID, "12", "{}", "character-7",
                new IGGPaymentGateway.SubmittalFinishedListener() {
                    @Override
                    public void onIGGPurchaseSubmittalFinished(boolean ok, IGGPaymentDeliveryState deliveryState,
                                                               IGGPaymentClientPurchase submitted, int retryInterval) {
                        success[0] = ok;
                        state[0] = deliveryState;
                        done.countDown();
                    }
                });
        await(done);

        assertTrue(success[0]);
        assertEquals(IGGPaymentDeliveryState.DELIVERED, state[0]);
        // Delivery is keyed by purchase token, and the stored value is the payload passed to
        // submit.
        assertEquals("{}", Payments.delivered(GAME_ID).get("token-7"));
    }

    @Test
    public void subscriptionIsNotifiedOnceAndThenNoLongerAvailable() throws Exception {
        // Takes the IGG id first and then the game id, the reverse of the other calls.
        IGGNewPaymentGatewayWrapper gateway = new IGGNewPaymentGatewayWrapper(IGG_ID, GAME_ID);
        // A subscription not yet notified counts as available.
        assertTrue(available(gateway).isAvailable);

        Notified first = notify(gateway, "signature-8");
        assertTrue(first.error.isNone());
        assertEquals(IGG_ID, first.result.IGGID);
        // After a notify the same product is no longer available to this IGG id.
        assertFalse(available(gateway).isAvailable);
        // The same transaction again: the server has it, which counts as done.
        assertTrue(notify(gateway, "signature-8").result.isSuccess());

        // Refused, and not retryable: the answer comes at once, without a retry.
        Notified refused = notify(gateway, "");
        assertFalse(refused.result.isSuccess());
        // The refusal comes back as an error code together with an unsuccessful result.
        assertEquals("120504", refused.error.getCode());
        assertFalse(refused.retryProfile.isRetryable);
    }

    /**
     * Sends the same order JSON and order id every time, so only the signature changes between
     * calls and a repeat counts as the same transaction.
     */
    private Notified notify(IGGNewPaymentGatewayWrapper gateway, String signature) throws Exception {
        final Notified notified = new Notified();
        gateway.notifySubscription(IGGSDKConstant.PaymentType.GOOGLE_PLAY, IGG_ID, "player", GAME_ID,
                "{\"orderId\":\"GPA.8\",\"productId\":\"2001\",\"purchaseToken\":\"token-8\"}", signature, "GPA.8", "{}",
                new IGGNewPaymentGateway.IGGSubscriptionNotifiedListener() {
                    @Override
                    public void onResult(IGGException exception, IGGNewPaymentGateway.IGGNotifySubscriptionResult result,
                                         IGGNewPaymentGateway.IGGRequestRetryProfile retryProfile) {
                        notified.error = exception;
                        notified.result = result;
                        notified.retryProfile = retryProfile;
                        notified.done.countDown();
                    }
                });
        // Notify answers may come on an SDK thread; the latch's countDown and await make the
        // fields written before it visible here.
        await(notified.done);
        return notified;
    }

    private Available available(IGGNewPaymentGatewayWrapper gateway) throws Exception {
        final Available available = new Available();
        // The callback requires no error and a null retry profile, so every availability check
        // here has to succeed on the first try.
        gateway.isSubscriptionAvailable(IGG_ID, GAME_ID, "2001", new IGGNewPaymentGateway.IGGSubscriptionAvailableListener() {
            @Override
            public void onResult(IGGException exception, boolean isAvailable, IGGNewPaymentGateway.IGGRequestRetryProfile retryProfile) {
                assertTrue(exception.isNone());
                assertNull(retryProfile);
                available.isAvailable = isAvailable;
                available.done.countDown();
            }
        });
        await(available.done);
        return available;
    }

    /**
     * Polls every 10 ms, running the main Looper between polls, and fails after 60 seconds.
     */
    private static void await(CountDownLatch latch) throws InterruptedException {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(60);
        while (!latch.await(10, TimeUnit.MILLISECONDS)) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertTrue("no answer in time", System.currentTimeMillis() < end);
        }
    }

    static class Notified {
        final CountDownLatch done = new CountDownLatch(1);
        IGGException error;
        IGGNewPaymentGateway.IGGNotifySubscriptionResult result;
        IGGNewPaymentGateway.IGGRequestRetryProfile retryProfile;
    }

    static class Available {
        final CountDownLatch done = new CountDownLatch(1);
        boolean isAvailable;
    }
}
