/*
 * Opens the ticket panel as a dialog over USDKActivity and as a separate TSHybridWebViewController
 * activity. It checks the URL each one loads: PAGE plus the session's SSO token, then the method,
 * ticket id and is_payable, which follows whether a repayment was registered. Pushes go in through
 * the Firebase service and through didReceiveRemoteNotifications. The tests then read the
 * notification tray and the intent behind each tap to see which screen it opens. setUp starts the
 * SDK with a signed-in player and a resumed game activity; tearDown destroys both panel singletons
 * so no panel state carries over.
 */
package com.syvitia.tsh;

import static com.syvitia.tsh.TicketTestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.brateno.standin.Payments;
import com.android.billingclient.api.BillingClient;
import com.google.firebase.messaging.RemoteMessage;
import com.jalletia.igggameplugin.MyFirebaseMessagingService;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.payment.IGGRepayment;
import com.syvitia.tsh.base.IGGTSHybridDialog;
import com.syvitia.tsh.bean.IGGTSHybirdNotificationConfig;
import com.syvitia.tsh.ui.TSHybridWebViewController;
import com.syvitia.wrapper.WrapperTestSupport;
import com.syvitia.wrapper.sdk.tsh.TSHHelper;
import com.syvitia.wrapper.unity.USDKActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.photo.bridge.TSHybridDialog;

/**
 * The ticket panel as the game opens it: a dialog over USDKActivity or an activity, on the page
 * the code builds after the proxy's web SSO token; ticket pushes, the notification tap and the
 * unread count.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketPanelTest {
    /**
     * The common start of every ticket URL here; sso_token is left open so each test appends the
     * current session's token.
     */
    private static final String PAGE = "https://goto.primary.example/game/service/1051029902?mobile=1&login=1&sso_token=";
    private final Application app = RuntimeEnvironment.getApplication();
    private IGGSDKFundamental sdk;
    /**
     * The controller, not just the activity, is kept so tests can pause, stop, restart and deliver
     * new intents to the game.
     */
    private ActivityController<USDKActivity> game;

    @Before
    public void setUp() throws Exception {
        sdk = TicketTestSupport.start(app);
        Payments.reset();
        BillingClient.reset();
        game = Robolectric.buildActivity(USDKActivity.class).setup();
    }

    @After
    public void tearDown() {
        TicketTestSupport.stop(sdk);
    }

    private static TSHybridDialog shownDialog() {
        return (TSHybridDialog) ShadowDialog.getLatestDialog();
    }

    private List<Notification> tray() {
        // All notifications posted to the system notification manager during this test.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * What a tap on the notification with this text opens.
     */
    private Intent opens(String text) {
        // The first notification whose text matches wins; none at all fails the test.
        for (Notification notification : tray()) {
            if (text.equals(notification.extras.getString(Notification.EXTRA_TEXT))) {
                // The saved intent is the one the notification's PendingIntent would send on a
                // tap.
                return shadowOf(notification.contentIntent).getSavedIntent();
            }
        }
        throw new AssertionError("no notification " + text);
    }

    private static Map<String, String> ticketPush(String message, String ticketId) {
        Map<String, String> data = new HashMap<>();
        data.put("msg", message);
        data.put("m_title", "Support");
        // m_crm carries the ticket id as a JSON string such as {"id":"t-5"}; m_title becomes the
        // reply title the page sees.
        data.put("m_crm", "{\"id\":\"" + ticketId + "\"}");
        return data;
    }

    @Test
    public void dialogOverTheGameLoadsTheTicketPageAfterTheSSOToken() throws Exception {
        IGGTSHybridDialog panel = TSHHelper.getTSHybridDialogInstance("", "");
        panel.setTSHCompactProxy(new TicketTestSupport.GameProxy());
        // The last argument sets the header colour, read back below as 0xFFFF0000.
        panel.setAppearance(TSHHelper.createTSHybridAppearance("0", "0", "#FF0000"));
        panel.registerRepayment(new IGGRepayment());

        panel.showPanel(game.get());
        TSHybridDialog dialog = shownDialog();
        String url = page(dialog.getWebView());
        assertTrue(dialog.isShowing());
        // The dev_ver value is not pinned; only that it follows the token.
        assertTrue(url, url.startsWith(PAGE + TicketTestSupport.ssoToken() + "&dev_ver="));
        // the repayment is registered: the page may sell
        assertTrue(url, url.endsWith("&method=&l=&is_payable=1"));
        // The page load carries this extra header marking the hybrid ticket client.
        assertEquals("1", shadowOf(dialog.getWebView()).getLastAdditionalHttpHeaders().get("X-IGG-TICKET-HYBRID"));
        assertEquals(0xFFFF0000, ((ColorDrawable) dialog.findViewById(R.id.rl_header).getBackground()).getColor());

        panel.closePanel();
        assertFalse(dialog.isShowing());
        // Reopening on ticket t-9 switches method to detail and adds question_id, keeping
        // is_payable=1.
        panel.showTicketPanel(game.get(), "t-9");
        assertTrue(page(shownDialog().getWebView()).endsWith("&method=detail&l=&question_id=t-9&is_payable=1"));
    }

    @Test
    public void activityPanelOpensOnItsTicketAndClosePanelFinishesIt() throws Exception {
        IGGTSHybrid panel = TSHHelper.getTSHybridInstance("", "");
        panel.setTSHCompactProxy(new TicketTestSupport.GameProxy());

        panel.showTicketPanel(game.get(), "t-3");
        Intent intent = shadowOf(game.get()).getNextStartedActivity();
        // The panel only starts the activity, so the test builds it from that intent to reach its
        // WebView.
        TSHybridWebViewController controller = Robolectric.buildActivity(TSHybridWebViewController.class, intent).setup().get();
        String url = page(controller.getWebView());
        assertTrue(url, url.startsWith(PAGE + TicketTestSupport.ssoToken() + "&dev_ver="));
        // no repayment registered
        assertTrue(url, url.endsWith("&method=detail&l=&question_id=t-3&is_payable=0"));

        panel.closePanel();
        // closePanel on the activity panel finishes the activity rather than hiding a dialog.
        assertTrue(controller.isFinishing());
    }

    @Test
    public void ticketPushInTheBackgroundIsANotificationWhoseTapReopensTheDialogOnItsTicket() throws Exception {
        IGGTSHybridDialog panel = TSHHelper.getTSHybridDialogInstance("", "");
        panel.setTSHCompactProxy(new TicketTestSupport.GameProxy());
        // With the game stopped, a ticket push becomes a tray notification instead of going into a
        // panel.
        game.pause().stop();

        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("sender").setData(ticketPush("We answered", "t-5")).build());

        assertEquals(1, tray().size());
        Notification notification = tray().get(0);
        assertEquals("We answered", notification.extras.getString(Notification.EXTRA_TEXT));
        // The small icon is the app's ic_stat_gcm drawable, looked up by name.
        assertEquals(app.getResources().getIdentifier("ic_stat_gcm", "drawable", app.getPackageName()),
                notification.getSmallIcon().getResId());
        // A later ticket's notification leaves the first one's tap on its own ticket
        service.onMessageReceived(new RemoteMessage.Builder("sender").setData(ticketPush("And more", "t-6")).build());
        // The second notification opens t-6, while the first still opens t-5 below: each tap keeps
        // its own ticket.
        assertEquals("t-6", opens("And more").getStringExtra("TICKET_DETAIL_ID"));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(USDKActivity.class.getName(), tap.getComponent().getClassName());

        // Handing the tap to the stopped game and bringing it back opens the dialog on t-5; no
        // repayment is registered, so is_payable=0.
        game.newIntent(tap).restart().resume();
        assertTrue(page(shownDialog().getWebView()).endsWith("&method=detail&l=&question_id=t-5&is_payable=0"));
    }

    @Test
    public void replyGoesIntoTheOpenPanelAndTheUnreadCountIsKept() throws Exception {
        IGGTSHybridDialog panel = TSHHelper.getTSHybridDialogInstance("", "");
        panel.setTSHCompactProxy(new TicketTestSupport.GameProxy());
        List<Integer> counts = new ArrayList<>();
        // Records each unread count the panel reports.
        panel.setUnreadMessageCountCallback(counts::add);
        panel.showPanel(game.get());
        TSHybridDialog dialog = shownDialog();
        page(dialog.getWebView());
        // The page signs in so the two replies below are posted on its session; they make the
        // unread count 2.
        String session = TicketTestSupport.signIn(dialog.getWebView());
        com.brateno.standin.TicketDesk.postReply(session);
        com.brateno.standin.TicketDesk.postReply(session);

        IGGTSHybirdNotificationConfig config = new IGGTSHybirdNotificationConfig();
        // The panel is open, so the push goes into the page and the call returns true.
        assertTrue(panel.didReceiveRemoteNotifications(app, ticketPush("Don't worry", "t-7"), config));
        String reply = page(dialog.getWebView(), "javascript:confirmNewReply(");
        // The apostrophe is escaped as \' because the JSON is passed as a single-quoted JavaScript
        // string.
        assertEquals("javascript:confirmNewReply('{\"title\":\"Support\",\"content\":\"Don\\'t worry\",\"question_id\":\"t-7\"}')", reply);
        assertTrue(tray().isEmpty());
        // The count arrives asynchronously, so the test waits until at least one is reported.
        WrapperTestSupport.idleUntil(() -> !counts.isEmpty());
        assertEquals(Integer.valueOf(2), counts.get(0));

        // back on the first page closes the panel: the next reply goes to the tray
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // With the panel closed and in-game notifications on, the next push is posted to the tray
        // while the game still runs.
        panel.setNotificationsEnabledInGame(true);
        panel.didReceiveRemoteNotifications(app, ticketPush("Again", "t-7"), config);
        assertEquals(1, tray().size());
    }

    @Test
    public void pushRoutingFollowsReadinessAndPanelType() throws Exception {
        IGGTSHybrid panel = TSHHelper.getTSHybridInstance("", "");
        panel.setNotificationsEnabledInGame(true);
        IGGTSHybirdNotificationConfig config = new IGGTSHybirdNotificationConfig();
        Map<String, String> plain = new HashMap<>();
        plain.put("msg", "Your troops are ready");
        // A push without m_crm is not a ticket push: the call returns false and posts nothing.
        assertFalse(panel.didReceiveRemoteNotifications(app, plain, config));
        assertTrue(tray().isEmpty());

        // no player yet: the game opens, whatever the ticket
        panel.setTSHCompactProxy(new TicketTestSupport.GameProxy("", "IGG"));
        // The proxy has an empty IGG id, so there is no player yet.
        panel.didReceiveRemoteNotifications(app, ticketPush("First", "t-1"), config);
        Intent opens = opens("First");
        assertEquals(USDKActivity.class.getName(), opens.getComponent().getClassName());
        assertNull(opens.getStringExtra("TICKET_DETAIL_ID"));

        // ready, activity panel: the tap opens the panel on the ticket (JSON form, nested m_crm)
        panel.setTSHCompactProxy(new TicketTestSupport.GameProxy());
        // The JSON overload accepts m_crm as a nested object rather than a JSON string.
        JSONObject json = new JSONObject().put("msg", "Second").put("m_crm", new JSONObject().put("id", "t-2"));
        panel.didReceiveRemoteNotifications(app, json, config);
        opens = opens("Second");
        assertEquals(TSHybridWebViewController.class.getName(), opens.getComponent().getClassName());
        assertEquals("t-2", opens.getStringExtra("TICKET_DETAIL_ID"));

        // an unreadable m_crm has no ticket: the game opens
        Map<String, String> broken = ticketPush("Third", "t-3");
        // An m_crm that does not parse as JSON yields no ticket, so the tap falls back to the
        // game.
        broken.put("m_crm", "not json");
        panel.didReceiveRemoteNotifications(app, broken, config);
        opens = opens("Third");
        assertEquals(USDKActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void dialogIntentPicksThePageAndTheFamilyPicksTheHost() throws Exception {
        IGGTSHybridDialog panel = TSHHelper.getTSHybridDialogInstance("", "");
        // Family "GAMES_HUB" switches the page to the secondary host; the service path stays the
        // same.
        panel.setTSHCompactProxy(new TicketTestSupport.GameProxy(TicketTestSupport.IGG_ID, "GAMES_HUB"));

        // The KEY_TSH_DIALOG value picks the page: SHOW_TICKETS_LIST gives method=list,
        // SHOW_REPAYMENT gives method=repayment.
        panel.onNewIntent(game.get(), new Intent().putExtra("KEY_TSH_DIALOG", "SHOW_TICKETS_LIST"));
        String list = page(shownDialog().getWebView());
        assertTrue(list, list.startsWith("https://goto.secondary.example/game/service/1051029902?"));
        assertTrue(list, list.contains("&method=list&"));
        panel.onNewIntent(game.get(), new Intent().putExtra("KEY_TSH_DIALOG", "SHOW_REPAYMENT"));
        assertTrue(page(shownDialog().getWebView()).contains("&method=repayment&"));

        // an intent that is not the panel's opens nothing
        TSHybridDialog last = shownDialog();
        // Without KEY_TSH_DIALOG no dialog opens, so the latest dialog is still the one before.
        panel.onNewIntent(game.get(), new Intent().putExtra("TICKET_DETAIL_ID", "t-4"));
        assertEquals(last, shownDialog());
    }
}
