/*
 * Opens the live chat panel with its default header. As an OperationsSDKModule it claims nothing:
 * each push and LinkOne message is answered with false, and the in-game notification switch is
 * ignored.
 */
package com.garbelix.livechat;

import android.app.Activity;
import android.app.Application;

import com.garbelix.livechat.ui.LiveChatWebViewController;
import com.garbelix.operations.OperationsSDKModule;
import com.garbelix.operations.OperationsSDKNotificationConfig;
import com.garbelix.operations.utils.LogUtils;

import org.json.JSONObject;

import java.util.Map;

/**
 * The live chat module: opens the live chat panel. It takes no pushes or LinkOne messages.
 */
public class LiveChat implements OperationsSDKModule {
    public static final String TAG = "LiveChat";

    public void showPanel(Activity activity) {
        LogUtils.i(TAG, "showPanel");
        // 0 icons and no colour: the panel's default header.
        LiveChatWebViewController.showPanel(activity, 0, 0, null);
    }

    @Override
    public void setNotificationsEnabledInGame(boolean enable) {
    }

    @Override
    public boolean didReceiveRemoteNotifications(Application application, Map<String, String> data, OperationsSDKNotificationConfig config) {
        // False tells the caller that this push does not belong to this module.
        return false;
    }

    @Override
    public boolean didReceiveRemoteNotifications(Application application, JSONObject data, OperationsSDKNotificationConfig config) {
        return false;
    }

    @Override
    public boolean didReceiveLinkOneMessage(int category, String payload) {
        return false;
    }
}
