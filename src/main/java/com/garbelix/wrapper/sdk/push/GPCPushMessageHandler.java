/*
 * Base for app-specific push handling. handle rebuilds a GPCPushMessage from the Intent extras and
 * first offers it to generateNotification for custom display. Only when that returns false does it
 * fall back to the built-in notification, using the icons, title, id and in-game switch the
 * subclass supplies.
 */
package com.garbelix.wrapper.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class GPCPushMessageHandler {
    private static final String TAG = "GPCPushMessageHandler";
    private Context context;


    public GPCPushMessageHandler(Context context) {
        this.context = context;
    }

    public void handle(Intent intent) {
        Log.d(TAG, "GPCPushMessageHandler:receiveMessage");

        GPCPushMessage pushMessage = GPCPushMessage.create(intent.getExtras());

        if (pushMessage == null) {
            return;
        }

        // The message state and launcher class are computed before the override is consulted, so a
        // custom implementation receives a null class when the launcher cannot be resolved.
        boolean isGenerated = generateNotification(context, pushMessage.getMsg(), pushMessage.getMessageId(), GPCMessageMarker.getMessageState(context), pushMessage.getLaunchActivity(context));
        if (isGenerated) {
            return;
        }

        pushMessage.notify(context, notificationLargeIcon(), notificationSmallIcon(),
                notificationTitle(), notificationId(), areNotificationsEnabledInGame());
    }

    /**
     * The default declines, sending every message to the built-in path; an override returns true
     * to take over display.
     */
    protected boolean generateNotification(Context context, String pushMessage, String messageId, String messageState, Class<?> cls) {
        return false;
    }

    protected abstract int notificationLargeIcon();

    protected abstract int notificationSmallIcon();

    protected abstract String notificationTitle();

    protected abstract int notificationId();

    protected abstract boolean areNotificationsEnabledInGame();
}
