package com.garbelix.wrapper.sdk.push;

import android.content.Context;
import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

/**
 * Base of the push providers that the game drives from Unity: registers the device on initialize
 * and again when the game id or the user id changes.
 */
public abstract class GPCBasePushNotification {

    private final GPCPushNotificationHelper helper;
    protected Context context;

    public abstract boolean isSupported();

    protected abstract void onUninitialized();

    protected abstract String getPushToken();

    protected abstract String getPushType();

    protected abstract void onNeedReregister();

    /**
     * Needs UnityPlayer.currentActivity, whose application context the provider keeps.
     */
    protected GPCBasePushNotification() {
        // Throws when UnityPlayer.currentActivity is null. Keeping the application context means
        // the provider doesn't hold on to the activity.
        context = UnityPlayer.currentActivity.getApplicationContext();
        helper = new GPCPushNotificationHelper();
    }

    public void OnForciblyRegisterForNextTime() {
        helper.OnForciblyRegisterForNextTime();
    }

    /**
     * "gameId" and "userId" are saved, then the device is registered again with them.
     */
    public void SDKValueChanged(String key, String value) {
        if (TextUtils.equals("gameId", key)) {
            helper.saveGameId(context, value);
            // Registers on the caller's thread, unlike initialize.
            helper.registerDevice(context, getPushToken(), getPushType());
        }

        if (TextUtils.equals("userId", key)) {
            helper.saveUserId(context, value);
            helper.registerDevice(context, getPushToken(), getPushType());
        }
    }

    /**
     * Registers on a new thread, so initialize returns before the device is registered.
     */
    public void initialize() {
        // An unsupported provider neither registers nor, in uninitialize, tears down.
        if (isSupported()) {
            // getPushToken and getPushType are called on this new thread, not the caller's.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    helper.registerDevice(context, getPushToken(), getPushType());
                }
            }).start();
        }
    }

    public void uninitialize() {
        if (isSupported()) {
            onUninitialized();
        }
    }

    public void onDestroy() {
    }
}
