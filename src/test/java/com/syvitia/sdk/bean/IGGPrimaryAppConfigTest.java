/*
 * Tests IGGPrimaryAppConfig.shouldUpdateFromBackupChannel against the answer the Games setup gives
 * for GAME_ID. Before each test the SDK is started through SDKTestSupport and a guest session is
 * created for IGG id 20001. check() turns the asynchronous listener into a blocking call and
 * returns the error and channel flag it received.
 */
package com.syvitia.sdk.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brateno.standin.Games;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.SDKTestSupport;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.wrapper.sdk.IGGSDKConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class IGGPrimaryAppConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private IGGSDKFundamental sdk;

    @Before
    public void setUp() throws Exception {
        sdk = SDKTestSupport.start(app, SDKTestSupport.builder());
        // The expiry is passed as a string of epoch milliseconds: now plus 3,600,000 ms, which is
        // one hour, so the session stays valid for the whole test.
        IGGSessionManager.sharedInstance().quickCreate(IGGSDKConstant.IGGLoginType.GUEST, "20001", "access-key-1",
                false, String.valueOf(System.currentTimeMillis() + 3_600_000), "", "");
    }

    @After
    public void tearDown() {
        // sdk is reassigned in the refusal test, so this stops whichever instance is current at
        // the end.
        sdk.onDestroy();
    }

    @Test
    public void serverSaysWhetherUpdatesComeFromTheBackupChannel() throws Exception {
        IGGPrimaryAppConfig config = new IGGPrimaryAppConfig();
        // With game flag 1 the check reaches the server, and the result then follows whatever
        // Games.setBackupChannel last set for GAME_ID.
        config.setGameFlags(1);

        Games.setBackupChannel(SDKTestSupport.GAME_ID, true);
        Check yes = check(config);
        assertTrue(yes.error.isNone());
        assertTrue(yes.fromBackupChannel);

        Games.setBackupChannel(SDKTestSupport.GAME_ID, false);
        Check no = check(config);
        assertTrue(no.error.isNone());
        assertFalse(no.fromBackupChannel);
    }

    @Test
    public void checkNeedsTheGameFlagAndAnAcceptedRequest() throws Exception {
        // Three refusals follow in order: no game flags at all, flags set to 2, and then flag 1
        // with a request signed by the wrong secret.
        assertEquals("100106", check(new IGGPrimaryAppConfig()).error.getCode());

        IGGPrimaryAppConfig flagOff = new IGGPrimaryAppConfig();
        flagOff.setGameFlags(2);
        assertEquals("100107", check(flagOff).error.getCode());

        // Signed with a secret key the server does not know.
        sdk.onDestroy();
        // The session is created again after the restart, in the same way as in setUp.
        sdk = SDKTestSupport.start(app, SDKTestSupport.builder().setSecretKey("wrong-secret"));
        IGGSessionManager.sharedInstance().quickCreate(IGGSDKConstant.IGGLoginType.GUEST, "20001", "access-key-1",
                false, String.valueOf(System.currentTimeMillis() + 3_600_000), "", "");
        IGGPrimaryAppConfig flagOn = new IGGPrimaryAppConfig();
        flagOn.setGameFlags(1);
        Check refused = check(flagOn);
        assertEquals("100105", refused.error.getCode());
        assertEquals("2", refused.error.getBaseErrorCode());
    }

    /**
     * Blocks on a one-count latch until onResult fires. SDKTestSupport.await decides how long it
     * waits.
     */
    private static Check check(IGGPrimaryAppConfig config) throws InterruptedException {
        final Check check = new Check();
        final CountDownLatch done = new CountDownLatch(1);
        config.shouldUpdateFromBackupChannel(new IGGPrimaryAppConfig.IGGCheckApkUpdateChannelResultListener() {
            @Override
            public void onResult(IGGException e, boolean fromBackupChannel) {
                check.error = e;
                check.fromBackupChannel = fromBackupChannel;
                done.countDown();
            }
        });
        SDKTestSupport.await(done);
        return check;
    }

    private static class Check {
        IGGException error;
        boolean fromBackupChannel;
    }
}
