/*
 * Covers the FCM push path through a game-specific GPCFCMMessagingService. Its handler fixes the
 * title, the icons, notification id 7 and an in-game switch read from a static field.
 * Registrations and message-state reports are checked as queued tasks read with
 * WrapperTestSupport.tasks under the push name. setUp saves the register profile (game id, user id
 * and two device ids) before each test. The tests go through token registration, arrival while
 * backgrounded or in front, messages that are dropped, and marking a message read when the game
 * opens from it.
 */
package com.garbelix.wrapper.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.RemoteMessage;
import com.syvitia.wrapper.WrapperTestSupport;
import com.syvitia.wrapper.sdk.push.IGGPushType;
import com.syvitia.wrapper.unity.USDKActivity;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppTask;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GPCPushTest {
    private ActivityController<UnityPlayerActivity> game;
    private Activity activity;
    /**
     * Static so the handler built inside the service, which holds no reference to the test
     * instance, can read it; setUp resets it to false.
     */
    static boolean notificationsEnabledInGame;

    /**
     * The game's own FCM service: the SDK's service with the game's icons, title and in-game switch.
     */
    public static class GameMessagingService extends GPCFCMMessagingService {
        @Override
        protected GPCPushMessageHandler getGPCPushMessageHandler() {
            return new GPCPushMessageHandler(this) {
                @Override
                protected int notificationLargeIcon() {
                    return android.R.drawable.ic_dialog_info;
                }

                @Override
                protected int notificationSmallIcon() {
                    return android.R.drawable.ic_dialog_info;
                }

                @Override
                protected String notificationTitle() {
                    return "Game";
                }

                @Override
                protected int notificationId() {
                    // The id that shown() looks the notification up by.
                    return 7;
                }

                @Override
                protected boolean areNotificationsEnabledInGame() {
                    // Read on each message, so a test can flip it between receives.
                    return notificationsEnabledInGame;
                }
            };
        }
    }

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = game.get();
        notificationsEnabledInGame = false;
        // Each test starts from this profile; tests that need other values save their own.
        GPCPushNotificationHelper.saveRegisterDeviceInfo("1051029902", "u-1", "udid-1", "uiid-1");
    }

    /** A message state written after the test ended would land in the next test's files. */
    @After
    public void tearDown() throws Exception {
        WrapperTestSupport.tasks(activity, "push");
    }

    private Notification shown() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when no notification with id 7 was posted.
        return shadowOf(manager).getNotification(7);
    }

    private void receive(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender");
        // Arguments are key, value pairs, so their count must be even.
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        // A fresh service is set up for each message, so no handler state carries over between
        // receives.
        Robolectric.setupService(GameMessagingService.class).onMessageReceived(message.build());
    }

    @Test
    public void tokenRefreshEndsWhereFirebaseHasNoAppAndRegistrationWritesTheTask() throws Exception {
        // the manifest's token-refresh service; under Robolectric there is no Firebase app
        Intent refresh = new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT);
        assertThrows(IllegalStateException.class,
                () -> Robolectric.buildService(GPCFCMInstanceIDService.class, refresh).create().startCommand(0, 1));
        // the game's values reach the push profile; without Play services there is no token to register
        GPCFCMPushNotification push = GPCFCMPushNotification.sharedInstance();
        // Values passed through SDKValueChanged land in the push profile, which a new helper reads
        // back below.
        push.initialize();
        push.SDKValueChanged("gameId", "1051029903");
        push.SDKValueChanged("userId", "u-2");
        // Without Play services the push reports itself unsupported and queues no registration.
        assertFalse(push.isSupported());
        assertTrue(WrapperTestSupport.tasks(activity, "push").isEmpty());
        GPCPushNotificationHelper profile = new GPCPushNotificationHelper();
        assertEquals("1051029903", profile.getPushGameId(activity));
        assertEquals("u-2", profile.getPushUserId(activity));
        // The setUp profile is saved again, since the calls above replaced its game id and user
        // id.
        GPCPushNotificationHelper.saveRegisterDeviceInfo("1051029902", "u-1", "udid-1", "uiid-1");

        GPCPushNotificationHelper helper = new GPCPushNotificationHelper();
        helper.registerDevice(activity, "token-1", IGGPushType.FCM.toString());
        // the same values again within 10 s: skipped
        helper.registerDevice(activity, "token-1", IGGPushType.FCM.toString());
        WrapperTestSupport.tasks(activity, "push");
        Thread.sleep(5);
        // A different token is not a repeat, so it is registered even inside the 10 s window.
        helper.registerDevice(activity, "token-2", IGGPushType.FCM.toString());

        List<JSONObject> tasks = WrapperTestSupport.tasks(activity, "push");
        // Two tasks, not three, because the repeat was skipped.
        assertEquals(2, tasks.size());
        assertEquals("register", tasks.get(0).getString("function"));
        JSONObject first = tasks.get(0).getJSONObject("data");
        assertEquals("token-1", first.getString("reg_id"));
        // The FCM push type is sent as 8.
        assertEquals("8", first.getString("push_messge_type"));
        assertEquals("u-1", first.getString("user_id"));
        assertEquals("1051029902", first.getString("gameid"));
        // The first registration has no previous token, so last_reg_id is empty; the second
        // carries token-1 as its last.
        assertEquals("", first.getString("last_reg_id"));
        assertEquals("token-1", tasks.get(1).getJSONObject("data").getString("last_reg_id"));
    }

    @Test
    public void withoutAUserIdNothingIsRegistered() throws Exception {
        // An empty user id blocks registration, so no task is queued.
        GPCPushNotificationHelper.saveRegisterDeviceInfo("1051029902", "", "udid-1", "uiid-1");
        new GPCPushNotificationHelper().registerDevice(activity, "token-1", IGGPushType.FCM.toString());

        assertTrue(WrapperTestSupport.tasks(activity, "push").isEmpty());
    }

    @Test
    public void incomingMessageShowsANotificationThatOpensTheGame() throws Exception {
        // the game's activity stopped: a background arrival
        game.pause().stop();
        // m_qid becomes the message id carried by the notification's intent and by the reports.
        receive("msg", "Your troops are ready", "m_qid", "q-7");

        Notification notification = shown();
        assertEquals("Game", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your troops are ready", notification.extras.getString(Notification.EXTRA_TEXT));
        // The content intent opens USDKActivity with the message id and the offline-arrival state,
        // which openMessage reads later.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(USDKActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("q-7", open.getStringExtra(GPCMessageMarker.MESSAGE_ID));
        assertEquals(GPCMessageMarker.MESSAGE_STATE_OFFLINE_ARRIVAL, open.getStringExtra(GPCMessageMarker.MESSAGE_STATE));
        // The arrival is reported as a set_open task with message state 2.
        JSONObject arrival = WrapperTestSupport.tasks(activity, "push").get(0);
        assertEquals("set_open", arrival.getString("function"));
        assertEquals("q-7", arrival.getJSONObject("data").getString("message_id"));
        assertEquals("2", arrival.getJSONObject("data").getString("message_state"));
    }

    @Test
    public void inTheGameAMessageIsOnlyShownWhenTheGameAllowsIt() throws Exception {
        // the game has its task and its activity in front
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // A single shadow app task is what places the game in front for this case.
        shadowOf(manager).setAppTasks(Collections.singletonList(ShadowAppTask.newInstance()));
        receive("msg", "Ready", "m_qid", "q-8");
        // In front and with the switch off, nothing is shown.
        assertNull(shown());
        // the arrival is reported all the same, as an online one
        JSONObject arrival = WrapperTestSupport.tasks(activity, "push").get(0);
        // State 5 here, against 2 for the background arrival above.
        assertEquals("5", arrival.getJSONObject("data").getString("message_state"));

        notificationsEnabledInGame = true;
        receive("msg", "Ready", "m_qid", "q-9");
        // Once allowed, the notification is shown, and its intent carries the online-arrival state
        // instead.
        assertEquals(GPCMessageMarker.MESSAGE_STATE_ONLINE_ARRIVAL,
                shadowOf(shown().contentIntent).getSavedIntent().getStringExtra(GPCMessageMarker.MESSAGE_STATE));
    }

    @Test
    public void customerServiceAndOperationsMessagesAreNotShown() throws Exception {
        notificationsEnabledInGame = true;
        // An m_crm field marks a customer-service reply, which is neither shown nor reported even
        // with the switch on.
        receive("msg", "New reply", "m_qid", "q-10", "m_crm", "{\"id\":1}");
        // the operations SDK shows its own pushes (source "1")
        receive("msg", "New event", "m_qid", "q-11", "m_source", "1");

        // Neither message leaves a notification or a task.
        assertNull(shown());
        assertTrue(WrapperTestSupport.tasks(activity, "push").isEmpty());
    }

    @Test
    public void openingTheGameFromAnOfflineMessageMarksItReadOnce() throws Exception {
        Intent intent = new Intent().putExtra(GPCMessageMarker.MESSAGE_ID, "q-12")
                .putExtra(GPCMessageMarker.MESSAGE_STATE, GPCMessageMarker.MESSAGE_STATE_OFFLINE_ARRIVAL);
        // The first open of an offline arrival is reported with state 3.
        GPCMessageMarker.openMessage(activity, intent);
        WrapperTestSupport.tasks(activity, "push");
        Thread.sleep(5);
        // a second resume with the same intent
        GPCMessageMarker.openMessage(activity, intent);
        // a message that arrived while the game was in the foreground
        GPCMessageMarker.openMessage(activity, new Intent().putExtra(GPCMessageMarker.MESSAGE_ID, "q-13")
                .putExtra(GPCMessageMarker.MESSAGE_STATE, GPCMessageMarker.MESSAGE_STATE_ONLINE_ARRIVAL));

        // The repeated intent adds nothing, and an online arrival is not reported on open, so only
        // q-12's report remains.
        List<JSONObject> tasks = WrapperTestSupport.tasks(activity, "push");
        assertEquals(1, tasks.size());
        assertEquals("q-12", tasks.get(0).getJSONObject("data").getString("message_id"));
        assertEquals("3", tasks.get(0).getJSONObject("data").getString("message_state"));
    }
}
