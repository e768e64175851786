/*
 * Turns an incoming push Intent into either a notification drawn by the game or a default one.
 * handle builds an IGGPushMessage from the Intent's extras and offers it to generateNotification.
 * If that returns false, handle falls back to IGGPushMessage.notify with the icons, title and id
 * the subclass provides. The default generateNotification returns false, so unless it is
 * overridden every message takes the default path.
 */
package com.syvitia.wrapper.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class IGGPushMessageHandler {

    private static final String TAG = IGGPushMessageHandler.class.getSimpleName();
    private Context context;

    public IGGPushMessageHandler(Context context) {
        this.context = context;
    }

    public void handle(Intent intent) {

        Log.e(TAG, "IGGPushMessageHandler:receiveMessage");
        // Null extras lead create to return null, which ends the call early. The intent itself
        // must not be null.
        IGGPushMessage pushMessage = IGGPushMessage.create(intent.getExtras());
        if (pushMessage == null) {
            return;
        }

        boolean isHandleByGame = generateNotification(
                context,
                pushMessage.getMsg(),
                pushMessage.getMessageId(),
                IGGMessageMarker.getMessageState(context),
                pushMessage.getLaunchActivity(context));

        if (!isHandleByGame) {
            // notify still applies its own check, so a message with CRM info or empty text shows
            // nothing here.
            pushMessage.notify(context, notificationLargeIcon(), notificationSmallIcon(), notificationTitle(),
                    notificationId());
        }
    }

    /***
     * 是否由遊戲端自行發送通知
     * 
     * @param context
     *            Context
     * @param msg
     *            string 推播內容
     * @param messageId
     *            string
     * @param messageState
     *            string state of queue to be updated to, "2":離線送達,"5":在線送達
     * @param launchActivity
     *            Class
     * @return boolean 是否由遊戲端自行發送通知
     */
    protected boolean generateNotification(Context context, String msg, String messageId, String messageState,
            Class<?> launchActivity) {
        return false;
    }

    protected abstract int notificationLargeIcon();

    protected abstract int notificationSmallIcon();

    protected abstract String notificationTitle();

    protected abstract int notificationId();
}
