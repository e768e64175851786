/*
 * Runs GPCPaymentClientProxy over Google Play billing, Samsung IAP and Huawei IAP. Their test
 * libraries start empty after reset and sell only once a next purchase is set. The type given to
 * the proxy picks the client: 2, 1, 0 and GOOGLE_PLAY give the Google client, 3 the Huawei one and
 * SAMSUNG the Samsung one. The init, purchase and consume helpers clear the shared fields, call
 * the proxy with a callback that writes into them, and idle the main looper so the answer is in
 * place before the asserts. Every check reads the latest answer.
 */
package com.garbelix.wrapper.sdk.payment.flow.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.garbelix.wrapper.sdk.GPCSDKConstant;
import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.wrapper.sdk.payment.flow.client.google.GoogleBillingPaymentClient;
import com.garbelix.wrapper.sdk.payment.flow.client.huawei.HuaweiPaymentClient;
import com.garbelix.wrapper.sdk.payment.flow.client.samsung.SamsungPaymentClient;
import com.huawei.hms.support.api.entity.iap.SkuDetail;
import com.huawei.hms.support.api.iap.HuaweiIap;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.syvitia.wrapper.sdk.payment.bean.IGGPaymentClientSkuDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The wrapper's store clients as a game uses them through the proxy: each store sells nothing
 * until the test sets its next purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class GPCPaymentClientProxyTest {
    private Activity activity;
    private GPCPaymentClientProxy proxy;

    /**
     * Last values handed to any callback; the helpers null them before each call, so a missing
     * answer shows as null.
     */
    private GPCWrapperException error;
    private List<GPCPaymentClientPurchase> purchases;
    private GPCPaymentClientPurchase consumed;

    @Before
    public void setUp() {
        // The three store libraries keep static state, so each is reset before every test.
        BillingClient.reset();
        IapHelper.reset();
        HuaweiIap.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (proxy != null) {
            // Releases the store client left by each test, including the one already destroyed in
            // the destroy test.
            proxy.destroy();
        }
    }

    @Test
    public void googlePlayPurchaseIsCancelledUntilTheStoreSellsThenConsumed() throws Exception {
        // Only product 1001 is listed with the billing library, priced at $0.99.
        BillingClient.addSkuDetails(new SkuDetails("{\"productId\":\"1001\",\"type\":\"inapp\",\"price\":\"$0.99\"}"));
        proxy = new GPCPaymentClientProxy(activity, 2);
        assertTrue(proxy.getPaymentClient() instanceof GoogleBillingPaymentClient);
        init();

        // No next purchase is set, so the answer is -3 with no purchase list.
        purchase("1001", "inapp", "order-1");
        assertEquals("-3", error.getCode());
        assertNull(purchases);

        // From here the store sells one purchase with this order id, token and signature.
        BillingClient.setNextPurchase("GPA.1", "token-1", "signature-1");
        purchase("1001", "inapp", "order-2");
        assertTrue(error.isNone());
        assertEquals("1001", purchases.get(0).getSku());
        assertEquals("GPA.1", purchases.get(0).getOrderId());
        // Consuming removes it, so the follow-up query lists nothing, and the consume error stays
        // none.
        assertEquals(0, consume(purchases.get(0)));
        assertTrue(error.isNone());
    }

    @Test
    public void samsungPurchaseIsCancelledUntilTheStoreSellsThenConsumed() throws Exception {
        proxy = new GPCPaymentClientProxy(activity, GPCSDKConstant.PaymentType.SAMSUNG);
        assertTrue(proxy.getPaymentClient() instanceof SamsungPaymentClient);
        init();

        purchase("3001", "inapp", "order-1");
        assertEquals("-3", error.getCode());

        IapHelper.setNextPurchase("purchase-1", "payment-1", true);
        purchase("3001", "inapp", "order-2");
        assertTrue(error.isNone());
        GPCPaymentClientPurchase bought = purchases.get(0);
        // Samsung carries the order argument, order-2, as developer payload, unlike Huawei below,
        // which carries payload-1.
        assertEquals("order-2", bought.getDeveloperPayload());
        assertEquals("purchase-1", bought.getPurchaseId());
        assertEquals(0, consume(bought));
        assertTrue(error.isNone());
        // The consume callback hands back a purchase equal to the one consumed.
        assertEquals(bought, consumed);
    }

    @Test
    public void huaweiPurchaseIsCancelledUntilTheStoreSellsThenConsumed() throws Exception {
        proxy = new GPCPaymentClientProxy(activity, 3);
        assertTrue(proxy.getPaymentClient() instanceof HuaweiPaymentClient);
        init();

        purchase("4001", "inapp", "order-1");
        assertEquals("-3", error.getCode());

        HuaweiIap.setNextPurchase("HW.1", "token-1", "signature-1");
        purchase("4001", "inapp", "order-2");
        assertTrue(error.isNone());
        GPCPaymentClientPurchase bought = purchases.get(0);
        assertEquals("4001", bought.getSku());
        assertEquals("HW.1", bought.getOrderId());
        assertEquals("payload-1", bought.getDeveloperPayload());
        assertEquals("signature-1", bought.getSignature());
        assertEquals(0, consume(bought));
        assertTrue(error.isNone());
    }

    @Test
    public void bazaarAndUnknownCodesGoToGooglePlayAndNoClientAfterDestroyAnswersMinusFive() {
        // Codes 1 and 0 both end in the Google client.
        proxy = new GPCPaymentClientProxy(activity, 1);
        assertTrue(proxy.getPaymentClient() instanceof GoogleBillingPaymentClient);
        proxy.destroy();
        proxy = new GPCPaymentClientProxy(activity, 0);
        assertTrue(proxy.getPaymentClient() instanceof GoogleBillingPaymentClient);
        proxy.destroy();

        // After destroy the proxy answers -5 and hands back no list.
        purchase("1001", "inapp", "order-1");
        assertEquals("-5", error.getCode());
        assertNull(purchases);
    }

    @Test
    public void googlePlayFailureKeepsTheStoreAnswerUnderTheError() {
        proxy = new GPCPaymentClientProxy(activity, GPCSDKConstant.PaymentType.GOOGLE_PLAY);
        init();

        // 9999 is not listed, so the purchase fails with code 120306 and situation 10, while the
        // wrapped store result keeps the billing library's OK code.
        purchase("9999", "inapp", "order-1");

        assertEquals("120306", error.getCode());
        assertEquals("10", error.getSituation());
        assertEquals(String.valueOf(BillingClient.BillingResponseCode.OK), error.getUnderlyingException().getCode());
    }

    @Test
    public void huaweiListsPricesOwnedPurchasesAndRefusesOverlapsAndSubscriptionConsumes() throws Exception {
        // Product 4001 has price type 0 and 5001 has price type 2; the query below reports them as
        // inapp and subs.
        HuaweiIap.addSkuDetail(sku("4001", 0, "NT$30", 30000000L));
        HuaweiIap.addSkuDetail(sku("5001", 2, "NT$150", 150000000L));
        proxy = new GPCPaymentClientProxy(activity, 3);
        init();

        final List<IGGPaymentClientSkuDetails>[] details = new List[1];
        // 4002 is not listed by the store, so only two details come back, in-app before
        // subscription.
        proxy.querySkuDetails(Arrays.asList("4001", "4002"), Collections.singletonList("5001"), (e, list) -> {
            error = e;
            details[0] = list;
        });
        idle();
        assertTrue(error.isNone());
        assertEquals(2, details[0].size());
        assertEquals("inapp", details[0].get(0).getItemType());
        assertEquals(30000000L, details[0].get(0).getPriceAmountMicros());
        assertEquals("subs", details[0].get(1).getItemType());
        assertEquals("NT$150", details[0].get(1).getPrice());

        HuaweiIap.setNextPurchase("HW.2", "token-2", "signature-2");
        // The subscription flow is started without idling, so the in-app purchase issued next
        // overlaps it and is refused with -2. The subscription's own answer is what lands in
        // purchases.
        proxy.purchaseFlow("5001", "subs", "payload-1", "7", "order-1", (e, list) -> purchases = list);
        purchase("4001", "inapp", "order-2");
        assertEquals("-2", error.getCode());
        idle();
        GPCPaymentClientPurchase sub = purchases.get(0);
        assertEquals("subs", sub.getItemType());
        assertTrue(sub.isAutoRenewing());

        // Only the subscription is owned now, listed with token-2.
        proxy.queryPurchases((e, list) -> {
            error = e;
            purchases = list;
        });
        idle();
        assertTrue(error.isNone());
        assertEquals(1, purchases.size());
        assertEquals("token-2", purchases.get(0).getToken());

        // Consuming a subscription fails with -1 and leaves it owned, so the count stays 1;
        // acknowledging is the path that succeeds for it.
        assertEquals(1, consume(sub));
        assertEquals("-1", error.getCode());
        proxy.acknowledgePurchase(sub, "hash", e -> error = e);
        assertTrue(error.isNone());
    }

    /**
     * Builds a Huawei SkuDetail in TWD; microsPrice is the price times a million, so NT$30 is
     * 30000000.
     */
    private static SkuDetail sku(String productId, int priceType, String price, long micros) {
        SkuDetail detail = new SkuDetail();
        detail.productId = productId;
        detail.priceType = priceType;
        detail.price = price;
        detail.microsPrice = micros;
        detail.currency = "TWD";
        return detail;
    }

    /**
     * Every test goes through init and requires a none-error before buying.
     */
    private void init() {
        error = null;
        proxy.init(e -> error = e);
        idle();
        assertTrue(error.isNone());
    }

    /**
     * payload-1 and 7 are fixed for the other purchaseFlow arguments; the assert fails with "no
     * answer" when the callback did not run during the idle.
     */
    private void purchase(String productId, String productType, String order) {
        error = null;
        purchases = null;
        proxy.purchaseFlow(productId, productType, "payload-1", "7", order, (e, list) -> {
            error = e;
            purchases = list;
        });
        idle();
        assertNotNull("no answer", error);
    }

    /**
     * Consumes the purchase, then answers how many purchases the store still lists.
     */
    private int consume(GPCPaymentClientPurchase purchase) {
        error = null;
        proxy.consume(purchase, "hash", (e, p) -> {
            error = e;
            consumed = p;
        });
        idle();
        // Kept aside and restored after the query, so the caller checks the consume answer.
        GPCWrapperException consumeError = error;
        proxy.queryPurchases((e, list) -> purchases = list);
        idle();
        error = consumeError;
        // A null list is counted as zero purchases.
        return purchases == null ? 0 : purchases.size();
    }

    private static void idle() {
        // Runs every task queued on the main looper; the helpers rely on this for their callbacks
        // to have run.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
