/*
 * Tracks delivery and open states of push messages and reports them through
 * GPCPushNotificationHelper.mark, which queues set_open tasks. States travel as messageId and
 * messageState extras on the launch Intent. receiveMessage reports the state computed at arrival.
 * openMessage upgrades an offline arrival (2) to offline read (3) and then blanks the extras, so a
 * second call on the same Intent reports nothing.
 */
package com.garbelix.wrapper.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.util.DeviceUtil;
import com.garbelix.wrapper.util.backgroundcheck.SDKBackgroundUtil;

public class GPCMessageMarker {
    private static final String TAG = "GPCMessageMarker";

    public static final String MESSAGE_ID = "messageId";
    public static final String MESSAGE_STATE = "messageState";
    /**
     * offline message arrived
     */
    public static final String MESSAGE_STATE_OFFLINE_ARRIVAL = "2";
    /**
     * message offline and opened message
     */
    public static final String MESSAGE_STATE_OFFLINE_READ = "3";
    /**
     * message arrived and  online
     */
    public static final String MESSAGE_STATE_ONLINE_ARRIVAL = "5";

    public static void receiveMessage(Context context, Intent intent) {
        // Unlike openMessage, there is no null check here: the Intent must carry extras, as the
        // one built in GPCPushMessage.showNotification does.
        String messageId = intent.getExtras().getString(MESSAGE_ID);
        String messageState = intent.getExtras().getString(MESSAGE_STATE);

        Log.i(TAG, "Received messageId: " + messageId);
        Log.i(TAG, "State of queue to be updated to: " + messageState);
        mark(context, messageId, messageState);
    }

    public static void openMessage(Context context,Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            String messageId = intent.getExtras().getString(MESSAGE_ID);
            String messageState = intent.getExtras().getString(MESSAGE_STATE);

            if (!TextUtils.isEmpty(messageId)) {
                // Only state 2 is upgraded; an online arrival (5) is not marked as read.
                if (TextUtils.equals(messageState, MESSAGE_STATE_OFFLINE_ARRIVAL)) {
                    mark(context,messageId, MESSAGE_STATE_OFFLINE_READ);
                }
            }

            // The reset runs even when nothing was marked, so later reads of this Intent see an
            // empty id and state "0".
            resetMessageInfo(intent);
        }
    }

    public static void mark(Context context,String messageId, String messageState) {
        GPCPushNotificationHelper pushNotificationHelper = new GPCPushNotificationHelper();
        pushNotificationHelper.mark(context,messageId, messageState);
    }

    private static void resetMessageInfo(Intent intent) {
        intent.putExtra(MESSAGE_ID, "");
        intent.putExtra(MESSAGE_STATE, "0");
    }

    /**
     * 判断是否是在游戏内，运行在前台，运行在background，游戏进程被杀掉。
     * 前台对应的messageState为5，后台和进程被杀掉都为2
     *
     * @param context 上下文
     * @return messageState
     * @see #MESSAGE_STATE_ONLINE_ARRIVAL
     * @see #MESSAGE_STATE_OFFLINE_ARRIVAL
     */
    public static String getMessageState(Context context) {
        // Every branch overwrites this default. The foreground check is only reached for an app
        // that DeviceUtil.isAPPRun reports as running.
        String messageState = MESSAGE_STATE_OFFLINE_ARRIVAL;

        if (!DeviceUtil.isAPPRun(context)) {
            messageState = MESSAGE_STATE_OFFLINE_ARRIVAL;
            Log.i(TAG, "Received message when app is offline");
        } else if (SDKBackgroundUtil.isGPCSDKAppInForeground(context)) {
            messageState = MESSAGE_STATE_ONLINE_ARRIVAL;
            Log.i(TAG, "Received message when app in foreground");
        } else {
            messageState = MESSAGE_STATE_OFFLINE_ARRIVAL;
            Log.i(TAG, "Received message when app in background");
        }

        return messageState;
    }
}
