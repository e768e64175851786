/*
 * Turns incoming remote push messages, given either as a JSONObject or as a string map, into a
 * NotificationConfig, then decides how to surface it. Both entry points accept a message only when
 * m_source is "1" and the subclass's payloadJsonKey is present. Title and content come from
 * m_title and msg, and icons and the launch activity come from the optional configuration. The
 * subclass then fills the rest from the parsed payload through processNotificationData. The shared
 * overload posts the message to EventHub and, depending on foreground state and
 * enableNotificationsInGame, calls notification and handleNotificationInGame. isReady reports
 * whether the compat proxy supplies both a user id and a game id.
 */
package com.garbelix.operations.base;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.garbelix.operations.OperationsSDKModule;
import com.garbelix.operations.OperationsSDKNotificationConfig;
import com.garbelix.operations.notification.NotificationConfig;
import com.garbelix.operations.service.IMessageStateManager;
import com.garbelix.operations.service.OnUpdateResultCallback;
import com.garbelix.operations.utils.EventHub;
import com.garbelix.operations.utils.LogUtils;
import com.garbelix.operations.utils.SDKBackgroundUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OperationsSDKBaseModule implements OperationsSDKModule {
    public static final String TAG = "OperationsSDKBaseModule";
    public boolean enableNotificationsInGame = false;

    /**
     * Returns true only when the message was accepted and dispatched.
     */
    @Override
    public boolean didReceiveRemoteNotifications(Application application, JSONObject object, OperationsSDKNotificationConfig configuration) {
        if (object == null) {
            return false;
        }
        try {
            // If reading m_source throws, the error is logged and processing continues to the
            // payload check.
            if (!object.isNull("m_source")) {

                String m_source = object.getString("m_source");
                if (!"1".equals(m_source)) {
                    LogUtils.d(TAG, "m_source = " + m_source + ", ignore.");
                    return false;
                }
            } else {
                LogUtils.d(TAG, "not contain m_source, ignore.");
                return false;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        // A message with m_source "1" but no payload key is still rejected.
        if (object.has(payloadJsonKey())) {
            NotificationConfig notificationConfig = new NotificationConfig();
            if (!object.isNull("msg")) {
                try {
                    notificationConfig.setContent(object.getString("msg"));
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                }
            }
            if (!object.isNull("m_title")) {
                try {
                    notificationConfig.setTitle(object.getString("m_title"));
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                }
            }

            // With no configuration, both icons are 0 and the launch activity name is empty.
            if (configuration == null) {
                notificationConfig.setSmallIcon(0);
                notificationConfig.setLargeIcon(0);
                notificationConfig.setLaunchActivityName("");
            } else {
                notificationConfig.setSmallIcon(configuration.getSmallIcon());
                notificationConfig.setLargeIcon(configuration.getLargeIcon());
                notificationConfig.setLaunchActivityName(configuration.getLaunchActivityName());
            }
            // The payload is a JSON string that is parsed again; if the value is null or fails to
            // parse, the notification is still dispatched with only title and content.
            if (!object.isNull(payloadJsonKey())) {
                try {
                    JSONObject payload = new JSONObject(object.getString(payloadJsonKey()));
                    LogUtils.d(TAG, "Remote message:" + payload.toString());
                    processNotificationData(notificationConfig, payload);
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                }
            }
            didReceiveRemoteNotifications(application, notificationConfig);
            return true;
        }
        return false;
    }

    /**
     * Key under which subclasses expect their payload; it is looked up on every check.
     */
    public abstract String payloadJsonKey();

    /**
     * May throw JSONException; both callers catch and log it.
     */
    public abstract void processNotificationData(NotificationConfig config, JSONObject jsonObject) throws JSONException;

    public abstract void notification(Application application, NotificationConfig config);

    public abstract IMessageStateManager messageStateManager(Context context);

    /**
     * Any failure counts as background, which leads to a system notification.
     */
    public boolean isAppInForeground(Context context) {
        try {
            return SDKBackgroundUtil.isAppInForeground(context);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return false;
    }


    /**
     * Because the wrapper returns "" when no outside proxy is set, this stays false until setProxy
     * supplies a proxy with non-empty ids.
     */
    public boolean isReady() {
        if (CompatProxyManager.sharedInstance().getProxy() == null) {
            LogUtils.d(TAG, "is not ready for proxy is null.");
            return false;
        }
        String userId = CompatProxyManager.sharedInstance().getProxy().getUserId();
        String gameId = CompatProxyManager.sharedInstance().getProxy().getGameId();
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(gameId)) {
            LogUtils.d(TAG, "is not ready for userId and gameId is null.");
            return false;
        }
        LogUtils.d(TAG, "is ready.");
        return true;
    }

    public OnUpdateResultCallback<Integer> countCallback = null;

    @Override
    public boolean didReceiveRemoteNotifications(Application application, Map<String, String> userInfo,
                                              OperationsSDKNotificationConfig configuration) {
        LogUtils.d(TAG, "didReceiveRemoteNotifications");
        // A present key with a null value fails the "1" comparison, so that message is ignored.
        if (userInfo == null) {
            return false;
        }
        if (userInfo.containsKey("m_source")) {
            String m_source = userInfo.get("m_source");
            if (!"1".equals(m_source)) {
                LogUtils.d(TAG, "m_source = " + m_source + ", ignore.");
                return false;
            }
        } else {
            LogUtils.d(TAG, "not contain m_source, ignore.");
            return false;
        }

        if (userInfo.containsKey(payloadJsonKey())) {
            NotificationConfig notificationConfig = new NotificationConfig();
            // Missing msg or m_title keys leave null title or content.
            notificationConfig.setContent(userInfo.get("msg"));
            notificationConfig.setTitle(userInfo.get("m_title"));

            if (configuration == null) {
                notificationConfig.setSmallIcon(0);
                notificationConfig.setLargeIcon(0);
                notificationConfig.setLaunchActivityName("");
            } else {
                notificationConfig.setSmallIcon(configuration.getSmallIcon());
                notificationConfig.setLargeIcon(configuration.getLargeIcon());
                notificationConfig.setLaunchActivityName(configuration.getLaunchActivityName());
            }
            String payloadJson = userInfo.get(payloadJsonKey());
            // A missing or empty payload string skips processNotificationData, but the message is
            // still dispatched.
            if (!TextUtils.isEmpty(payloadJson)) {
                try {
                    JSONObject payload = new JSONObject(payloadJson);
                    LogUtils.d(TAG, "Remote message:" + payload.toString());
                    processNotificationData(notificationConfig, payload);
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                }
            }
            didReceiveRemoteNotifications(application, notificationConfig);
            return true;
        }
        return false;
    }

    /**
     * Example: in the background the event is posted and a system notification is shown. In the
     * foreground, if postEvent returns true, nothing more happens. If it returns false, a system
     * notification is shown only when enableNotificationsInGame is set, and then
     * handleNotificationInGame runs.
     */
    public void didReceiveRemoteNotifications(Application application, NotificationConfig notificationConfig) {
        // The event is posted first in every case, including when the app is in the background.
        boolean notifyControllerResult = notifyController(notificationConfig);
        LogUtils.d(TAG, "notifyControllerResult:" + notifyControllerResult);
        if (!isAppInForeground(application)) {
            notification(application, notificationConfig);
        } else {
            if ( !notifyControllerResult ) {
                if (enableNotificationsInGame) {
                    notification(application, notificationConfig);
                }
                try {
                    handleNotificationInGame(application, notificationConfig);
                } catch (Exception e) {
                    LogUtils.e(TAG, "handleNotificationInGame", e);
                }
            }
        }
    }

    /**
     * No-op hook that subclasses override to react while the game is in the foreground.
     */
    public void handleNotificationInGame(Application application, NotificationConfig notificationConfig) {
    }

    /**
     * Only non-empty fields are sent, and the ticket id goes under question_id. For example, title
     * "Hi" with empty content and ticket id sends {"title":"Hi"}.
     */
    public boolean notifyController(NotificationConfig notificationConfig) {
        JSONObject data = new JSONObject();
        try {
            if (!TextUtils.isEmpty(notificationConfig.getTitle())) {
                data.put("title", notificationConfig.getTitle());
            }
            if (!TextUtils.isEmpty(notificationConfig.getContent())) {
                data.put("content", notificationConfig.getContent());
            }
            if (!TextUtils.isEmpty(notificationConfig.getTicketId())) {
                data.put("question_id", notificationConfig.getTicketId());
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "notifyController", e);
        }
        return EventHub.Companion.postEvent("ACTION_TSH_NOTIFICATION", data.toString());
    }

    /**
     * Matters only in the foreground when the posted event was not consumed.
     */
    @Override
    public void setNotificationsEnabledInGame(boolean enable) {
        LogUtils.d(TAG, "setNotificationsEnabledInGame:" + enable);
        this.enableNotificationsInGame = enable;
    }

}
