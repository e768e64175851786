/*
 * Drives the operations SDK through OperationsHelper and TSHHelper, the static entry points the
 * game calls. A TestProxy on the game side counts token requests. setUp clears
 * OperationsSDK.sInstance before each test. tearDown shuts down ModulesManager and clears the
 * CompatProxyManager proxy, so neither test sees the other's SDK state. The first test waits on
 * LocalServer for the init callback, then checks push handling against the notification tray and a
 * LinkOne command.
 */
package com.garbelix.wrapper.sdk.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.garbelix.operations.OperationsSDK;
import com.garbelix.operations.OperationsSDKNotificationConfig;
import com.garbelix.operations.TestProxy;
import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.migrate.LocalServer;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.tsh.bean.TSHybridAppearance;
import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.wrapper.sdk.tsh.TSHHelper;
import com.syvitia.wrapper.WrapperTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The operations SDK as the game's C# reaches it: OperationsHelper and the garbelix TSHHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class OperationsHelperTest {
    private TestProxy proxy;

    @Before
    public void setUp() {
        // Clearing the singleton field means sharedInstance cannot hand back the previous test's
        // SDK object.
        OperationsSDK.sInstance = null;
        proxy = new TestProxy();
    }

    @After
    public void tearDown() {
        ModulesManager.onDestroy();
        CompatProxyManager.sharedInstance().setProxy(null);
    }

    private int trayCount(Application app) {
        // Counts every notification the shadow notification manager has recorded, which is the
        // tray as the test sees it.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
    }

    @Test
    public void theGameStartsTheOperationsSdkAndSwitchesItsInGameNotifications() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WrapperTestSupport.launchUnity();
        OperationsHelper.setProxy(proxy);
        AtomicReference<GPCWrapperException> prepared = new AtomicReference<>();
        // A null config is passed; the callback stores the exception it receives, and waitFor
        // blocks until that has happened.
        OperationsHelper.initWithConfig(null, prepared::set);
        LocalServer.waitFor(() -> prepared.get() != null);

        // Init answers with a none-error that still carries an underlying code of -1, which is
        // pinned as it comes.
        assertTrue(prepared.get().isNone());
        assertEquals("-1", prepared.get().getUnderlyingException().getCode());
        // The same version name that JECHelper reports for the operations SDK entry.
        assertEquals("v1.14.1", OperationsHelper.getVersionName());

        // a ticket reply pushed while the game is in front: the tray only once the game allows it
        Map<String, String> push = new HashMap<>();
        // Source 1 with an m_crm payload is the ticket-reply push handed to the operations SDK.
        push.put("m_source", "1");
        push.put("msg", "Your ticket has a reply");
        push.put("m_crm", "{\"id\":\"42\"}");
        OperationsSDKNotificationConfig icons = new OperationsSDKNotificationConfig();
        icons.setSmallIcon(android.R.drawable.ic_dialog_info);
        OperationsSDK.sharedInstance().didReceiveRemoteNotifications(app, push, icons);
        // With the game activity launched and in-game notifications off, nothing reaches the tray.
        assertEquals(0, trayCount(app));
        OperationsHelper.setNotificationsEnabledInGame(true);
        OperationsSDK.sharedInstance().didReceiveRemoteNotifications(app, push, icons);
        // The identical push after enabling gives exactly one notification.
        assertEquals(1, trayCount(app));

        // LinkOne command 1 makes the prime membership ask the game for a web SSO token
        int asked = proxy.tokenRequests.get();
        // The counter is read just before the call, so the check holds whatever earlier steps
        // asked for.
        OperationsHelper.didReceiveLinkOneMessage(1, "{\"cmd\":1}");
        assertEquals(asked + 1, proxy.tokenRequests.get());
    }

    @Test
    public void ticketHelperHandsOutTheSdksTicketServiceAndOneDialog() {
        // The ticket hybrid instance is the SDK's own ticket service, and the dialog instance is
        // one shared object whatever ids are passed.
        assertSame(OperationsSDK.sharedInstance().ticketService(), TSHHelper.getTSHybridInstance("t", "g"));
        assertSame(TSHHelper.getTSHybridDialogInstance("t", "g"), TSHHelper.getTSHybridDialogInstance("u", "h"));

        // "0" or no icon keeps the default
        TSHybridAppearance appearance = TSHHelper.createTSHybridAppearance("0", "17", "#FF008B8B");
        // Icons arrive as decimal strings: "0" stays 0 and "17" becomes 17, while the colour
        // string passes through unchanged.
        assertEquals(0, appearance.getBackBtnIcon());
        assertEquals(17, appearance.getExitBtnIcon());
        assertEquals("#FF008B8B", appearance.getHeaderBackgroundColor());
        // Empty strings leave the header colour unset.
        assertNull(TSHHelper.createTSHybridAppearance("", "", "").getHeaderBackgroundColor());
    }
}
