package com.garbelix.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;

import com.garbelix.livechat.LiveChat;
import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.base.RunningTimeConfiguration;
import com.garbelix.operations.migrate.LocalServer;
import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.migrate.utils.modules.ServerTimeModule;
import com.garbelix.operations.utils.SDKBackgroundUtil;
import com.garbelix.primemembership.PrimeMembership;
import com.garbelix.primemembership.ui.PrimeMembershipWebViewController;
import com.garbelix.tsh.base.TSHybridModule;
import com.garbelix.wrapper.util.backgroundcheck.GPCBaseApplication;
import com.brateno.standin.StandInServer;
import com.brateno.standin.TicketDesk;
import com.syvitia.wrapper.unity.USDKActivity;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The operations SDK as the host starts it: the manifest's Application, init with the modules,
 * the config-sync broadcast, pushes and LinkOne messages.
 */
@RunWith(RobolectricTestRunner.class)
public class OperationsSDKTest {
    Application app;
    TestProxy proxy;

    @Before
    public void setUp() throws Exception {
        OperationsSDKApplication.appCount = 0;
        SDKBackgroundUtil.setCount(0);
        app = RuntimeEnvironment.getApplication();
        proxy = new TestProxy();
        OperationsSDK.sInstance = null;
        CompatProxyManager.sharedInstance().setProxy(proxy);
    }

    @After
    public void tearDown() {
        ModulesManager.onDestroy();
        CompatProxyManager.sharedInstance().setProxy(null);
    }

    static GPCException init() throws Exception {
        AtomicReference<GPCException> prepared = new AtomicReference<>();
        OperationsSDK.sharedInstance().init(prepared::set);
        LocalServer.waitFor(() -> prepared.get() != null);
        return prepared.get();
    }

    /** The host's config-sync broadcast naming the stand-in's API gateway. */
    public static void syncGateway(Context app) throws Exception {
        JSONObject meta = new JSONObject().put("api_gateway", new JSONObject().put("sal_rule_mode", "PICK_OVER")
                .put("updated_at", "2024-01-01").put("sal", new JSONArray().put(new JSONObject()
                        .put("prefix", "https://apigateway.sdk.example").put("timeout", 5000))));
        Intent intent = new Intent("GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE");
        intent.putExtra("data", new JSONObject().put("v", "1").put("serverTimestamp", System.currentTimeMillis())
                .put("underDeviceStandbyTime", SystemClock.elapsedRealtime()).put("metaConfig", meta.toString()).toString());
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theManifestApplicationStartsTheSdkAndCountsStartedActivities() {
        assertTrue(app instanceof GPCBaseApplication);
        assertSame(app, OperationsSDKApplication.sApplication);
        assertFalse(SDKBackgroundUtil.isAppInForeground(app));
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertTrue(SDKBackgroundUtil.isAppInForeground(app));
        game.pause().stop();
        assertFalse(SDKBackgroundUtil.isAppInForeground(app));
    }

    @Test
    public void initRunsTheModulesAndReportsPrepared() throws Exception {
        OperationsSDK sdk = OperationsSDK.sharedInstance();
        sdk.setProxy(proxy);
        GPCException e = init();
        assertTrue(e.isNone());
        assertTrue(ModulesManager.isInited());
        assertEquals(4, sdk.modules.size());
        assertTrue(sdk.modules.get(0) instanceof LiveChat);
        assertTrue(sdk.modules.get(1) instanceof PrimeMembership);
        assertTrue(sdk.modules.get(2) instanceof TSHybridModule);
        assertEquals("v1.14.1", sdk.getVersionName());
        // a second init starts the modules again
        assertTrue(init().isNone());
    }

    @Test
    public void syncBroadcastSetsTheServerTime() throws Exception {
        init();
        long serverTime = 1_700_000_000_000L;
        Intent intent = new Intent("GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE");
        intent.putExtra("data", new JSONObject().put("v", "1").put("serverTimestamp", serverTime)
                .put("underDeviceStandbyTime", SystemClock.elapsedRealtime()).put("metaConfig", "").toString());
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(serverTime, RunningTimeConfiguration.getInstance().sSyncConfigration.getServerTimestamp());
        assertTrue(ServerTimeModule.sharedInstance().isSynchronizedServerTime());
        long now = ServerTimeModule.sharedInstance().getSeverTimestamp();
        assertTrue(now >= serverTime && now < serverTime + 5000);

        // data of another version is ignored
        intent.putExtra("data", new JSONObject().put("v", "2").put("serverTimestamp", 5L).toString());
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(serverTime, RunningTimeConfiguration.getInstance().sSyncConfigration.getServerTimestamp());
    }

    @Test
    public void theTicketServiceReportsTheUnreadCountOfTheSSOTokensTickets() throws Exception {
        StandInServer.start();
        TicketDesk.setUnread("tok-unread", 3);
        proxy.token = "tok-unread";
        init();
        syncGateway(app);
        AtomicReference<Integer> count = new AtomicReference<>();
        OperationsSDK.sharedInstance().ticketService().setUnreadMessageCountCallback(count::set);
        LocalServer.waitFor(() -> count.get() != null);
        assertEquals(3, (int) count.get());

        // Without a token the gateway refuses: nothing is reported.
        proxy.token = "";
        count.set(null);
        OperationsSDK.sharedInstance().ticketService().setUnreadMessageCountCallback(count::set);
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(count.get());
    }

    static Map<String, String> ticketPush(String source) {
        Map<String, String> push = new HashMap<>();
        push.put("m_source", source);
        push.put("msg", "Your ticket has a reply");
        push.put("m_title", "Support");
        push.put("m_crm", "{\"id\":\"42\"}");
        return push;
    }

    static OperationsSDKNotificationConfig icons() {
        OperationsSDKNotificationConfig config = new OperationsSDKNotificationConfig();
        config.setSmallIcon(android.R.drawable.ic_dialog_info);
        return config;
    }

    int trayCount() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
    }

    @Test
    public void aPushInTheBackgroundGoesToTheTrayAndOpensTheLaunchActivity() throws Exception {
        OperationsSDK sdk = OperationsSDK.sharedInstance();
        assertFalse(sdk.didReceiveRemoteNotifications(app, ticketPush("2"), icons()));
        assertEquals(0, trayCount());

        assertTrue(sdk.didReceiveRemoteNotifications(app, ticketPush("1"), icons()));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Your ticket has a reply", shadowOf(notification).getContentText());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(USDKActivity.class.getName(), opens.getComponent().getClassName());

        // the JSON form of the same push
        JSONObject json = new JSONObject().put("m_source", "1").put("msg", "again").put("m_crm", new JSONObject().put("id", "43"));
        assertTrue(sdk.didReceiveRemoteNotifications(app, json, icons()));
        assertEquals(2, trayCount());
    }

    @Test
    public void aPushInTheGameGoesToTheOpenPanelOrByChoiceToTheTray() throws Exception {
        init();
        OperationsSDK sdk = OperationsSDK.sharedInstance();
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // in the game with no panel open: the tray only when the game asks for it
        assertTrue(sdk.didReceiveRemoteNotifications(app, ticketPush("1"), icons()));
        assertEquals(0, trayCount());
        sdk.setNotificationsEnabledInGame(true);
        sdk.didReceiveRemoteNotifications(app, ticketPush("1"), icons());
        assertEquals(1, trayCount());

        sdk.primeMembership().showPanel(game);
        Intent panelIntent = shadowOf(game).getNextStartedActivity();
        PrimeMembershipWebViewController panel = Robolectric.buildActivity(PrimeMembershipWebViewController.class, panelIntent).setup().get();
        sdk.didReceiveRemoteNotifications(app, ticketPush("1"), icons());
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = panel.getWebView();
        assertEquals("javascript:confirmNewReply(" + JSONObject.quote(
                new JSONObject().put("title", "Support").put("content", "Your ticket has a reply").put("question_id", "42").toString()) + ")",
                shadowOf(page).getLastLoadedUrl());
        assertEquals(1, trayCount());
    }

    @Test
    public void linkOneCommandOneRefreshesThePrimeMembershipState() throws Exception {
        init();
        OperationsSDK sdk = OperationsSDK.sharedInstance();
        AtomicReference<Boolean> reported = new AtomicReference<>();
        sdk.primeMembership().setUnreadMessageCountCallback((showEntry, notice) -> reported.set(showEntry));
        int asked = proxy.tokenRequests.get();
        assertFalse(sdk.didReceiveLinkOneMessage(1, "{\"cmd\":1}"));
        assertEquals(asked + 1, proxy.tokenRequests.get());
        sdk.didReceiveLinkOneMessage(1, "{\"cmd\":2}");
        sdk.didReceiveLinkOneMessage(1, "not json");
        sdk.didReceiveLinkOneMessage(3, "{\"cmd\":1}");
        assertEquals(asked + 1, proxy.tokenRequests.get());
        // the prime service's host is in the hidden family configuration: the query fails and
        // the callback hears nothing
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, reported.get());
    }
}
