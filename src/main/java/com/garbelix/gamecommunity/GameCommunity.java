package com.garbelix.gamecommunity;

import android.app.Application;

import com.garbelix.operations.OperationsSDKModule;
import com.garbelix.operations.OperationsSDKNotificationConfig;

import org.json.JSONObject;

import java.util.Map;

/**
 * The game community module of OperationsSDK. Its page uploads images through the "GAME_COMMUNITY"
 * upload route; it takes no pushes or LinkOne messages.
 */
public class GameCommunity implements OperationsSDKModule {
    /**
     * Empty because this module has no in-game notifications to switch.
     */
    @Override
    public void setNotificationsEnabledInGame(boolean enable) {
    }

    @Override
    public boolean didReceiveRemoteNotifications(Application application, Map<String, String> data, OperationsSDKNotificationConfig config) {
        // False tells OperationsSDK this push is not this module's.
        return false;
    }

    @Override
    public boolean didReceiveRemoteNotifications(Application application, JSONObject data, OperationsSDKNotificationConfig config) {
        return false;
    }

    @Override
    public boolean didReceiveLinkOneMessage(int category, String payload) {
        // No LinkOne category belongs to this module.
        return false;
    }
}
