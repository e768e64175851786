/*
 * Covers the push pipeline: the FCM provider's saved values, registration tasks, incoming message
 * notifications and read marking. setUp saves the registration info that the helper reads; each
 * path then produces JSON task files under task/push, which WrapperTestSupport.tasks reads after
 * draining the task executor, so each check sees every write queued before it. Incoming messages
 * go through a game subclass of the SDK's FCM service that supplies the icons, title and
 * notification id 7.
 */
package com.syvitia.wrapper.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.syvitia.wrapper.WrapperTestSupport;
import com.syvitia.wrapper.unity.USDKActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IGGPushTest {
    private Activity activity;

    /**
     * The game's own FCM service: the SDK's service with the game's icons and title.
     */
    public static class GameMessagingService extends IGGFCMMessagingService {
        /**
         * Returns a handler whose overrides fix both icons to a platform drawable, the title to
         * "Game" and the id to 7, which the notification tests look up.
         */
        @Override
        protected IGGPushMessageHandler getIGGPushMessageHandler() {
            return new IGGPushMessageHandler(this) {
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
                    return 7;
                }
            };
        }
    }

    @Before
    public void setUp() {
        activity = WrapperTestSupport.launchUnity();
        // Game id 1051029902, IGG id 20001, UDID and UIID saved here are the values the register
        // tasks carry.
        IGGPushNotificationHelper.saveRegisterDeviceInfo("1051029902", "20001", "udid-1", "uiid-1");
    }

    @Test
    public void fcmProviderKeepsTheGamesValuesButHasNoTokenWithoutPlayServices() throws Exception {
        IGGFCMPushNotification push = IGGFCMPushNotification.sharedInstance();
        push.initialize();
        // SDKValueChanged overrides the saved game id and IGG id, which getPushGameId and
        // getPushIGGID then return.
        push.SDKValueChanged("gameId", "1051029903");
        push.SDKValueChanged("iggid", "20002");
        push.OnForciblyRegisterForNextTime();

        IGGPushNotificationHelper helper = new IGGPushNotificationHelper();
        assertEquals("1051029903", helper.getPushGameId(activity));
        assertEquals("20002", helper.getPushIGGID(activity));
        // Without Play services there is no FCM token, so the provider reports unsupported and no
        // register task is written.
        assertFalse(push.isSupported());
        assertTrue(WrapperTestSupport.tasks(activity, "push").isEmpty());
    }

    @Test
    public void registrationTaskCarriesTheTokenAndTheLastOne() throws Exception {
        IGGPushNotificationHelper helper = new IGGPushNotificationHelper();
        helper.registerDevice(activity, "token-1", IGGPushType.FCM.toString());
        // the same values again within 10 s: skipped
        helper.registerDevice(activity, "token-1", IGGPushType.FCM.toString());
        // Draining the executor lands the first task before the next is queued, and the short
        // sleep separates their write times so the files sort in order.
        WrapperTestSupport.tasks(activity, "push");
        Thread.sleep(5);
        helper.registerDevice(activity, "token-2", IGGPushType.FCM.toString());

        List<JSONObject> tasks = WrapperTestSupport.tasks(activity, "push");
        // Two tasks: the repeat was skipped, the new token is registered with token-1 as
        // last_reg_id, and the first task had an empty last_reg_id.
        assertEquals(2, tasks.size());
        JSONObject first = tasks.get(0).getJSONObject("data");
        assertEquals("register", tasks.get(0).getString("function"));
        assertEquals("token-1", first.getString("reg_id"));
        // The FCM push type is sent as "8", and the ids come from the info saved in setUp.
        assertEquals("8", first.getString("push_messge_type"));
        assertEquals("20001", first.getString("iggid"));
        assertEquals("1051029902", first.getString("gameid"));
        assertEquals("", first.getString("last_reg_id"));
        assertEquals("token-1", tasks.get(1).getJSONObject("data").getString("last_reg_id"));
    }

    @Test
    public void withoutAnIGGIdNothingIsRegistered() throws Exception {
        // An empty IGG id stops registration before any task is written.
        IGGPushNotificationHelper.saveRegisterDeviceInfo("1051029902", "", "udid-1", "uiid-1");
        new IGGPushNotificationHelper().registerDevice(activity, "token-1", IGGPushType.FCM.toString());

        assertTrue(WrapperTestSupport.tasks(activity, "push").isEmpty());
    }

    @Test
    public void incomingMessageShowsANotificationThatOpensTheGame() throws Exception {
        // setupService runs the service through onCreate, so onMessageReceived has a context for
        // posting notifications.
        GameMessagingService service = Robolectric.setupService(GameMessagingService.class);
        // msg becomes the notification text and m_qid the message id carried by the content
        // intent.
        service.onMessageReceived(new RemoteMessage.Builder("sender")
                .addData("msg", "Your troops are ready").addData("m_qid", "q-7").build());

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("Game", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your troops are ready", notification.extras.getString(Notification.EXTRA_TEXT));
        // The content intent opens USDKActivity with the message id and arrival state as extras,
        // so the game can mark the message when it is opened.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(USDKActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("q-7", open.getStringExtra(IGGMessageMarker.MESSAGE_ID));
        // the game has no task: an offline arrival, reported at once
        assertEquals(IGGMessageMarker.MESSAGE_STATE_OFFLINE_ARRIVAL, open.getStringExtra(IGGMessageMarker.MESSAGE_STATE));
        // An offline arrival also writes a set_open task right away, with message_state "2".
        JSONObject arrival = WrapperTestSupport.tasks(activity, "push").get(0);
        assertEquals("set_open", arrival.getString("function"));
        assertEquals("q-7", arrival.getJSONObject("data").getString("message_id"));
        assertEquals("2", arrival.getJSONObject("data").getString("message_state"));
    }

    @Test
    public void customerServiceMessageIsNotShown() throws Exception {
        GameMessagingService service = Robolectric.setupService(GameMessagingService.class);
        // With m_crm present the message posts no notification and writes no task.
        service.onMessageReceived(new RemoteMessage.Builder("sender")
                .addData("msg", "New reply").addData("m_qid", "q-8").addData("m_crm", "{\"ticket\":1}").build());

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(7));
        assertTrue(WrapperTestSupport.tasks(activity, "push").isEmpty());
    }

    @Test
    public void openingTheGameFromAnOfflineMessageMarksItReadOnce() throws Exception {
        Intent intent = new Intent().putExtra(IGGMessageMarker.MESSAGE_ID, "q-9")
                .putExtra(IGGMessageMarker.MESSAGE_STATE, IGGMessageMarker.MESSAGE_STATE_OFFLINE_ARRIVAL);
        // An offline arrival opened from its intent writes one set_open task with state "3".
        IGGMessageMarker.openMessage(activity, intent);
        WrapperTestSupport.tasks(activity, "push");
        Thread.sleep(5);
        // a second resume with the same intent
        IGGMessageMarker.openMessage(activity, intent);
        // a message that arrived while the game was in the foreground
        IGGMessageMarker.openMessage(activity, new Intent().putExtra(IGGMessageMarker.MESSAGE_ID, "q-10")
                .putExtra(IGGMessageMarker.MESSAGE_STATE, IGGMessageMarker.MESSAGE_STATE_ONLINE_ARRIVAL));

        // Only one task: repeating the same intent adds none, and an online arrival writes none.
        List<JSONObject> tasks = WrapperTestSupport.tasks(activity, "push");
        assertEquals(1, tasks.size());
        assertEquals("q-9", tasks.get(0).getJSONObject("data").getString("message_id"));
        assertEquals("3", tasks.get(0).getJSONObject("data").getString("message_state"));
    }
}
