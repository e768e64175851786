/*
 * Drives USDKActivity through Robolectric lifecycles. One test registers the game's result and
 * permission listeners and feeds answers in. The other delivers a tapped push message to a stopped
 * game and reads the push tasks WrapperTestSupport records after it resumes.
 */
package com.syvitia.wrapper.unity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.syvitia.wrapper.WrapperTestSupport;
import com.syvitia.wrapper.sdk.push.IGGMessageMarker;
import com.syvitia.wrapper.sdk.push.IGGPushNotificationHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's host activity: what it hands to the game's listeners, and the push message a tap
 * brings in, marked opened when the game comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class USDKActivityTest {

    @Test
    public void resultsAndPermissionAnswersReachTheGamesListeners() {
        USDKActivity game = Robolectric.buildActivity(USDKActivity.class).setup().get();
        List<String> heard = new ArrayList<>();
        game.setActivityResultListener((requestCode, resultCode, data) -> heard.add("result " + requestCode + " " + resultCode));
        game.setRequestPermissionResultListener((requestCode, permissions, grantResults) -> heard.add("permissions " + requestCode));

        Intent share = new Intent(Intent.ACTION_SEND);
        game.startActivityForResult(share, 64206);
        // receiveResult delivers the result as if the started share activity had returned, so it
        // reaches the activity's result callback.
        shadowOf(game).receiveResult(share, Activity.RESULT_OK, new Intent());
        game.onRequestPermissionsResult(7, new String[]{"android.permission.CAMERA"}, new int[]{0});

        // RESULT_OK is -1, hence "result 64206 -1"; the order shows each listener ran once, the
        // result one first.
        assertEquals("[result 64206 -1, permissions 7]", heard.toString());
    }

    @Test
    public void tappedOfflineMessageIsMarkedOpenedWhenTheGameResumes() throws Exception {
        ActivityController<USDKActivity> game = Robolectric.buildActivity(USDKActivity.class).setup();
        IGGPushNotificationHelper.saveRegisterDeviceInfo("1051029902", "20001", "udid-1", "uiid-1");
        // Pausing and stopping first makes the intent arrive at a backgrounded game through
        // onNewIntent, as a notification tap does; the message is expected to be marked only on
        // restart and resume.
        game.pause().stop();

        game.newIntent(new Intent().putExtra(IGGMessageMarker.MESSAGE_ID, "q-21")
                .putExtra(IGGMessageMarker.MESSAGE_STATE, IGGMessageMarker.MESSAGE_STATE_OFFLINE_ARRIVAL));
        game.restart().resume();

        List<JSONObject> tasks = WrapperTestSupport.tasks(game.get(), "push");
        assertEquals(1, tasks.size());
        assertEquals("q-21", tasks.get(0).getJSONObject("data").getString("message_id"));
        // The MESSAGE_STATE_OFFLINE_ARRIVAL state the tap carried is expected to come back as
        // MESSAGE_STATE_OFFLINE_READ.
        assertEquals(IGGMessageMarker.MESSAGE_STATE_OFFLINE_READ, tasks.get(0).getJSONObject("data").getString("message_state"));
    }
}
