package com.garbelix.operations;

import android.app.Application;

import org.json.JSONObject;

import java.util.Map;

/**
 * A module of the operations SDK: OperationsSDK hands each push, LinkOne message and the in-game
 * notification switch to every module it holds.
 */
public interface OperationsSDKModule {
    /**
     * Called when the host switches in-game notifications; modules without notifications leave it
     * empty.
     */
    void setNotificationsEnabledInGame(boolean enable);

    /**
     * Returns true when the push belongs to this module.
     */
    boolean didReceiveRemoteNotifications(Application application, Map<String, String> data, OperationsSDKNotificationConfig config);

    /**
     * Same as the Map form, for push data given as JSON; true when it belongs to this module.
     */
    boolean didReceiveRemoteNotifications(Application application, JSONObject data, OperationsSDKNotificationConfig config);

    /**
     * Returns true when the LinkOne message of this category belongs to this module.
     */
    boolean didReceiveLinkOneMessage(int category, String payload);
}
