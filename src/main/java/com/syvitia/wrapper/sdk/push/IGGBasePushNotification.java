/*
 * Base class for a push-notification provider that runs inside a Unity player. Subclasses supply
 * the token, the type name and a teardown hook, and all registration goes through a shared
 * IGGPushNotificationHelper. initialize() checks isSupported() and then registers the device on a
 * new thread. SDKValueChanged stores a new game id or IGGID and re-registers right away on the
 * caller's thread. uninitialize() calls onUninitialized() only when the provider is supported.
 */
package com.syvitia.wrapper.sdk.push;

import android.content.Context;
import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

public abstract class IGGBasePushNotification implements IIGGPushNotification {

    private static final String TAG = IGGBasePushNotification.class.getSimpleName();
    private IGGPushNotificationHelper helper;
    protected Context context;

    protected abstract void onUninitialized();

    protected abstract String getPushToken();

    protected abstract String getPushType();

    protected abstract void onNeedReregister();

    public void OnForciblyRegisterForNextTime() {
        helper.OnForciblyRegisterForNextTime();
    }

    protected IGGBasePushNotification() {
        // UnityPlayer.currentActivity is read at construction, so a subclass must be created after
        // the Unity activity exists. The application context is kept, not the activity.
        context = UnityPlayer.currentActivity.getApplicationContext();
        helper = new IGGPushNotificationHelper();
    }

    public void SDKValueChanged(String key, String value) {
        // 当 game id 改變時，重新註冊推播
        if (TextUtils.equals("gameId", key)) {
            helper.saveGameId(context, value);
            helper.registerDevice(context, getPushToken(), getPushType());
        }

        // 当 iggid 改變時，重新註冊推播
        if (TextUtils.equals("iggid", key)) {
            helper.saveIGGID(context, value);
            helper.registerDevice(context, getPushToken(), getPushType());
        }

    }

    public void initialize() {
        if (isSupported()) {
            register();
        }
    }

    private void register() {
        // 在背景執行緒註冊裝置
        new Thread(new Runnable() {
            @Override
            public void run() {
                helper.registerDevice(context, getPushToken(), getPushType());
            }
        }).start();
    }

    public void uninitialize() {
        uninitializePushService();
    }

    private void uninitializePushService() {
        if (isSupported()) {
            onUninitialized();
        }
    }

    public void onDestroy() {
    }
}
