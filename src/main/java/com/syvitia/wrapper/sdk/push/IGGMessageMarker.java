/*
 * Tracks and reports the read state of a push message. The message id and state travel as Intent
 * extras, and mark sends a state for an id through a new IGGPushNotificationHelper.
 * getMessageState chooses offline arrival or online arrival, depending on whether the app is
 * running and in the foreground. openMessage reports a message delivered offline as read, then
 * blanks the extras so a later resume with the same Intent reports nothing.
 */
package com.syvitia.wrapper.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.util.DeviceUtil;
import com.garbelix.wrapper.util.backgroundcheck.SDKBackgroundUtil;

public class IGGMessageMarker {

    private static final String TAG = IGGMessageMarker.class.getSimpleName();

    // 訊息是否被讀過的狀態
    public static final String MESSAGE_STATE_OFFLINE_ARRIVAL = "2";
    public static final String MESSAGE_STATE_OFFLINE_READ = "3";
    public static final String MESSAGE_STATE_ONLINE_ARRIVAL = "5";

    public static final String MESSAGE_ID = "messageId";
    public static final String MESSAGE_STATE = "messageState";

    // 收到訊息時回報狀態
    public static void receiveMessage(Context context, Intent intent) {
        // The intent must carry extras, because getExtras() is used here without a check.
        String messageId = intent.getExtras().getString(IGGMessageMarker.MESSAGE_ID);
        String messageState = intent.getExtras().getString(IGGMessageMarker.MESSAGE_STATE);
        Log.i(TAG, "Received messageId: " + messageId);
        Log.i(TAG, "State of queue to be updated to: " + messageState);
        mark(context, messageId, messageState);
    }

    // 開啟 App
    public static void openMessage(Context context, Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            String messageId = intent.getExtras().getString(IGGMessageMarker.MESSAGE_ID);
            String messageState = intent.getExtras().getString(IGGMessageMarker.MESSAGE_STATE);

            // 只有離線送達的訊息才標記為已讀
            if (!TextUtils.isEmpty(messageId)) {
                // For example, state "2" is marked as "3". State "5" (arrived while the app was in
                // the foreground) and the reset state "0" mark nothing.
                if (TextUtils.equals(messageState, IGGMessageMarker.MESSAGE_STATE_OFFLINE_ARRIVAL)) {
                    mark(context, messageId, IGGMessageMarker.MESSAGE_STATE_OFFLINE_READ);
                }
            }

            // 多次 Resume 的話只打第一次
            resetMessageInfo(intent);
        }

    }

    public static void mark(final Context context, String messageId, String state) {
        IGGPushNotificationHelper helper = new IGGPushNotificationHelper();
        helper.mark(context, messageId, state);
    }

    private static void resetMessageInfo(Intent intent) {
        // Clearing the id makes the isEmpty check in openMessage fail on any later call with this
        // same Intent. State "0" matches none of the defined states.
        intent.putExtra(MESSAGE_ID, "");
        intent.putExtra(MESSAGE_STATE, "0");
    }

    public static String getMessageState(Context context) {
        // The default is offline arrival. It stays that way both when the app is not running and
        // when it runs in the background; only an app in the foreground yields "5".
        String state = IGGMessageMarker.MESSAGE_STATE_OFFLINE_ARRIVAL;

        if (!DeviceUtil.isAPPRun(context)) {
            Log.i(TAG, "Received message when app is offline");
        } else {
            if (SDKBackgroundUtil.isGPCSDKAppInForeground(context)) {
                state = IGGMessageMarker.MESSAGE_STATE_ONLINE_ARRIVAL;
                Log.i(TAG, "Received message when app in foreground");
            } else {
                Log.i(TAG, "Received message when app in background");
            }
        }
        return state;
    }
}
