/*
 * Tests session storage and expiry. A session created during one start is read back from storage
 * on the next. An invalidated session reports expired and posts a notification. The refresh check
 * becomes due 24 hours after the recorded timestamp. The first test runs with the default time
 * zone set to Asia/Shanghai; tearDown restores the zone captured when the test instance was built,
 * then destroys the SDK.
 */
package com.syvitia.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.SDKTestSupport;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.wrapper.sdk.IGGSDKConstant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class IGGSessionManagerTest {
    private static final String ACCESS_KEY = "access-key-7f3a";
    private final Application app = RuntimeEnvironment.getApplication();
    private IGGSDKFundamental sdk;

    /**
     * Captured when the test instance is built, before any test changes the default.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();

    @After
    public void tearDown() {
        // The zone is restored first, so later tests get it back even if onDestroy throws.
        TimeZone.setDefault(deviceZone);
        sdk.onDestroy();
    }

    @Test
    public void storedSessionIsRestoredOnTheNextStartOnADeviceEastOfUTC() throws Exception {
        // Set before start, so storing and restoring the session both run in a zone eight hours
        // east of UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        sdk = SDKTestSupport.start(app, SDKTestSupport.builder());
        // Two hours from now in milliseconds, handed to quickCreate as a string.
        long expiry = System.currentTimeMillis() + 7_200_000;
        // Bound (true), with "guest-1" as the third platform id.
        IGGSessionManager.sharedInstance().quickCreate(IGGSDKConstant.IGGLoginType.GUEST, "20001",
                ACCESS_KEY, true, String.valueOf(expiry), "", "guest-1");
        IGGSession before = IGGSessionManager.sharedInstance().currentSession();
        assertFalse(before.isSessionExpired());

        // The next start of the game restores the session from storage, with the same expiry.
        sdk.onDestroy();
        // The second start reads the session back from storage.
        sdk = SDKTestSupport.start(app, SDKTestSupport.builder());
        IGGSession restored = IGGSessionManager.sharedInstance().currentSession();

        // A different object, so the values below come from storage and not from the same
        // instance.
        assertNotSame(before, restored);
        // Equal times to verify mean the expiry did not shift on the way through storage; an
        // eight-hour shift would be 28,800,000 ms.
        assertEquals(before.getTimeToVerify(), restored.getTimeToVerify());
        assertEquals(IGGSDKConstant.IGGLoginType.GUEST, restored.getLoginType());
        assertEquals("20001", restored.getIGGId());
        assertEquals(ACCESS_KEY, restored.getAccesskey());
        assertTrue(restored.isHasBind());
        assertEquals("guest-1", restored.getThirdPlatformId());
        assertTrue(restored.isValid());
        assertFalse(restored.isSessionExpired());
    }

    @Test
    public void invalidatedSessionIsExpiredAndAnnounced() throws Exception {
        sdk = SDKTestSupport.start(app, SDKTestSupport.builder());
        IGGSessionManager manager = IGGSessionManager.sharedInstance();
        manager.quickCreate(IGGSDKConstant.IGGLoginType.GUEST, "20002", ACCESS_KEY, false,
                String.valueOf(System.currentTimeMillis() + 3_600_000), "", "");
        final AtomicReference<IGGNotification> posted = new AtomicReference<>();
        ModulesManager.notificationCenter().addObserver(IGGNotificationCenter.Notification.SESSION_HAS_BEEN_INVALID,
                new IGGNotificationCenter.Observer() {
                    @Override
                    public void onNotification(IGGNotification notification) {
                        posted.set(notification);
                    }
                });

        // invalidateCurrentSession returns the session it expired and posts
        // SESSION_HAS_BEEN_INVALID.
        IGGSession session = manager.invalidateCurrentSession();

        assertTrue(session.isSessionExpired());
        assertEquals(IGGNotificationCenter.Notification.SESSION_HAS_BEEN_INVALID, posted.get().getName());
    }

    @Test
    public void sessionRefreshIsDueAfterTwentyFourHours() throws Exception {
        sdk = SDKTestSupport.start(app, SDKTestSupport.builder());
        IGGSessionManager manager = IGGSessionManager.sharedInstance();
        // A fixed time of 1,700,000,000,000 ms keeps the boundary arithmetic exact.
        Date refreshed = new Date(1_700_000_000_000L);
        manager.refreshSessionTimestamp(refreshed);

        // 86,399,999 ms is one millisecond short of 24 hours, so no refresh yet; exactly
        // 86,400,000 ms is due, so the boundary is inclusive.
        assertFalse(manager.shouldRefreshSession(new Date(refreshed.getTime() + 86_399_999L)));
        assertTrue(manager.shouldRefreshSession(new Date(refreshed.getTime() + 86_400_000L)));
    }
}
