package com.syvitia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brateno.standin.Games;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfigBackup;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.sdk.utils.modules.PushModule;
import com.syvitia.sdk.utils.modules.ServerTimeModule;
import com.syvitia.util.LocalStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class IGGSDKFundamentalTest {
    private static final String CONFIG = "{\"game_flags\":1,\"inform_type\":\"notice\",\"meta_data\":{\"event_collection\":\"on\"},"
            + "\"maintenance\":{\"state\":\"1\",\"title\":\"Down\",\"message\":\"Back soon\"}}";
    private final Application app = RuntimeEnvironment.getApplication();
    private IGGSDKFundamental sdk;

    @After
    public void tearDown() {
        // sdk is still null when a test fails before any start, for example inside builder().
        if (sdk != null) {
            sdk.onDestroy();
        }
    }

    @Test
    public void initializeRunsEveryModule() throws Exception {
        // CALLS is static and outlives single tests, so it is cleared before checking the calls
        // made by this start.
        PushModule.CALLS.clear();
        sdk = SDKTestSupport.start(app, SDKTestSupport.builder());

        assertTrue(ModulesManager.isPreInited());
        assertEquals(app, ModulesManager.contextModule().getContext());
        assertFalse(IGGIdsManager.sharedInstance().getUIID().isEmpty());
        assertFalse(ModulesManager.dataCenterModule().getGuestDeviceId().isEmpty());
        // The game id is also written to the "getui_push_message" local storage under the key
        // gameId.
        assertEquals(SDKTestSupport.GAME_ID, new LocalStorage(app, "getui_push_message").readString("gameId"));
        assertTrue(PushModule.CALLS.contains("preInit"));
        assertTrue(PushModule.CALLS.contains("asyncInit"));
        assertEquals("v2.8.0.1", sdk.getVersion().getGeneralName());
    }

    @Test
    public void initializeWithAppConfigKeyLoadsThePrimaryConfig() throws Exception {
        Games.putPrimaryConfig(SDKTestSupport.GAME_ID, "main", CONFIG);
        // Runs onCreate, then the four-argument initialize with key "main", and waits for either
        // callback.
        Outcome outcome = startWithConfig("main", SDKTestSupport.builder());

        assertEquals("initialized", outcome.kind);
        IGGPrimaryAppConfig config = outcome.config;
        assertEquals(Integer.valueOf(1), config.getGameFlags());
        assertEquals("notice", config.getInformType());
        assertEquals("{\"event_collection\":\"on\"}", config.getMetaData());
        assertTrue(config.getMaintenance().underMaintenance());
        assertEquals("127.0.0.1", config.getClientIP());
        // The timestamp is in seconds, so it is compared with currentTimeMillis / 1000; for
        // example 1,700,000,030 against 1,700,000,000 differs by 30 and passes.
        assertTrue(Math.abs(outcome.time.getTimestamp() - System.currentTimeMillis() / 1000) < 60);
        assertTrue(ServerTimeModule.sharedInstance().isSynchronizedServerTime());
        assertTrue(PushModule.CALLS.contains("initFinish"));
    }

    @Test
    public void failedConfigLoadFallsBackToTheLastLoadedConfig() throws Exception {
        Games.putPrimaryConfig(SDKTestSupport.GAME_ID, "main", CONFIG);
        // This first successful load of "main" is the copy that later failed loads fall back to.
        assertEquals("initialized", startWithConfig("main", SDKTestSupport.builder()).kind);
        // Destroyed before the next start so that only one instance is alive at a time.
        sdk.onDestroy();

        // A wrong secret key: the server refuses the request's signature.
        Outcome withBackup = startWithConfig("main", SDKTestSupport.builder().setSecretKey("wrong-secret"));
        // With the signature refused, onFailback brings the stored copy, whose appConf still holds
        // game_flags 1 from the earlier load, together with a time.
        assertEquals("failback", withBackup.kind);
        assertEquals(Integer.valueOf(1), withBackup.backup.appConf.getGameFlags());
        assertNotNull(withBackup.time.getTimestamp());
        sdk.onDestroy();

        // Another game id has no copy of its own on the device.
        Outcome otherGame = startWithConfig("main", SDKTestSupport.builder().setGameId("1051039902"));
        assertEquals("failback", otherGame.kind);
        assertNull(otherGame.backup);
        sdk.onDestroy();

        // A key that never loaded has no copy. This instance is left for tearDown to destroy.
        Outcome never = startWithConfig("never-loaded", SDKTestSupport.builder());
        assertEquals("failback", never.kind);
        assertNull(never.backup);
    }

    @Test
    public void initializeBeforeOnCreateFailsBackWithTheDeviceTime() throws Exception {
        // onCreate is skipped on purpose, and nothing waits: the assertions run right after
        // initialize, so onFailback has already fired by the time it returns.
        sdk = new IGGSDKFundamental();
        final Outcome outcome = new Outcome();
        sdk.initialize(app, SDKTestSupport.builder(), "main", new IGGSDKFundamental.IGGSDKInitFinishedListener() {
            @Override
            public void onInitialized(IGGPrimaryAppConfig config, IGGEasternStandardTime time) {
                outcome.kind = "initialized";
            }

            @Override
            public void onFailback(IGGPrimaryAppConfigBackup backup, IGGEasternStandardTime time) {
                outcome.kind = "failback";
                outcome.backup = backup;
                outcome.time = time;
            }
        });

        assertEquals("failback", outcome.kind);
        assertNull(outcome.backup);
        // The time passed on failback is the device clock in seconds, within 60 seconds of now.
        assertTrue(Math.abs(outcome.time.getTimestamp() - System.currentTimeMillis() / 1000) < 60);
    }

    @Test
    public void setGameIdTellsModulesAndPostsTheChange() throws Exception {
        sdk = SDKTestSupport.start(app, SDKTestSupport.builder());
        final AtomicReference<IGGNotification> posted = new AtomicReference<>();
        // The observer is registered after start, so it only sees the change made below.
        ModulesManager.notificationCenter().addObserver(IGGNotificationCenter.Notification.GAME_ID_CHANGED,
                new IGGNotificationCenter.Observer() {
                    @Override
                    public void onNotification(IGGNotification notification) {
                        posted.set(notification);
                    }
                });

        sdk.setGameId("1051039902");

        assertEquals("1051039902", IGGConfigurationManager.sharedInstance().configuration().getGameId());
        // PushModule is told the change as "gameId:" followed by the old id, "->" and the new id.
        assertTrue(PushModule.CALLS.contains("gameId:" + SDKTestSupport.GAME_ID + "->1051039902"));
        // The notification carries the old game id as its object and the new one as its user info.
        assertEquals(SDKTestSupport.GAME_ID, posted.get().getObject());
        assertEquals("1051039902", posted.get().getUserInfo());
    }

    /**
     * Each call replaces the sdk field, so callers destroy the previous instance first.
     */
    private Outcome startWithConfig(String key, IGGConfigurationBuilder builder) throws Exception {
        sdk = new IGGSDKFundamental();
        sdk.onCreate();
        final Outcome outcome = new Outcome();
        final CountDownLatch done = new CountDownLatch(1);
        sdk.initialize(app, builder, key, new IGGSDKFundamental.IGGSDKInitFinishedListener() {
            @Override
            public void onInitialized(IGGPrimaryAppConfig config, IGGEasternStandardTime time) {
                outcome.kind = "initialized";
                outcome.config = config;
                outcome.time = time;
                done.countDown();
            }

            @Override
            public void onFailback(IGGPrimaryAppConfigBackup backup, IGGEasternStandardTime time) {
                outcome.kind = "failback";
                outcome.backup = backup;
                outcome.time = time;
                done.countDown();
            }
        });
        // Waits at most 60 seconds and fails the test if neither callback came.
        SDKTestSupport.await(done);
        return outcome;
    }

    /**
     * Only the fired callback's arguments are set: config only on onInitialized, backup only on
     * onFailback, and time on both.
     */
    private static class Outcome {
        String kind;
        IGGPrimaryAppConfig config;
        IGGPrimaryAppConfigBackup backup;
        IGGEasternStandardTime time;
    }
}
