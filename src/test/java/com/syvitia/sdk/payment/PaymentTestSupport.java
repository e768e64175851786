package com.syvitia.sdk.payment;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.trivialdrives.util.IabHelper;
import com.brateno.standin.Payments;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.SDKTestSupport;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts the SDK against the stand-in server with an empty shop and empty stores, and waits for
 * answers that come on the main Looper (the stores') or on SDK threads (the servers').
 */
final class PaymentTestSupport {
    static final String GAME_ID = SDKTestSupport.GAME_ID;
    static final String IGG_ID = "2100001";

    private PaymentTestSupport() {
    }

    /**
     * Clears the Payments shop and the three store clients, so no test sees another's items or
     * purchases.
     */
    static IGGSDKFundamental start(Application app) throws Exception {
        Payments.reset();
        BillingClient.reset();
        IabHelper.reset();
        IapHelper.reset();
        return SDKTestSupport.start(app, SDKTestSupport.builder());
    }

    static Activity activity() {
        // setup() takes the activity through create, start and resume before it is handed out.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * A shop item: category 1 is a consumable, 2 a subscription (the card list's names).
     */
    static String item(int id, int category, int type, String usd) {
        // point is fixed at 100. usd is written as a quoted string, as price_usd.
        return "{\"id\":" + id + ",\"name\":\"item " + id + "\",\"point\":100,\"category\":" + category
                + ",\"type\":" + type + ",\"price_usd\":\"" + usd + "\"}";
    }

    /**
     * Runs the main Looper until the latch opens.
     */
    static void await(CountDownLatch latch) throws InterruptedException {
        // Gives up after 60 seconds. Store answers are posted to the main Looper, and they run
        // only when it is idled between the 10 ms waits.
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(60);
        while (!latch.await(10, TimeUnit.MILLISECONDS)) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertTrue("no answer in time", System.currentTimeMillis() < end);
        }
    }

    /**
     * Runs the main Looper for a while, for answers that should not come.
     */
    static void settle() throws InterruptedException {
        // 50 rounds of idling and a 10 ms sleep, about half a second in all.
        for (int i = 0; i < 50; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
