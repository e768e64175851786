/*
 * Provides an in-process publish/subscribe registry keyed by notification name, registered as a
 * Module. Of its lifecycle hooks, only onDestroy does any work. addObserver keeps each observer at
 * most once per name. postNotification calls that name's observers one after another on the
 * posting thread, in the order they were added.
 */
package com.syvitia.sdk.notification;

import android.content.Context;

import com.syvitia.sdk.utils.modules.Module;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class IGGNotificationCenter implements Module {
    private static final String TAG = "IGGNotificationCenter";

    /**
     * String constants used as the notification names, that is, the keys of the observers map.
     */
    public class Notification {
        public static final String APP_CONFIG_NOTIFICATION_NAME = "app_config_notification";
        public static final String PRIMARY_APP_CONFIG_NOTIFICATION_NAME = "primary_app_config_notification";
        public static final String SESSION_HAS_BEEN_EXPIRED = "session_has_been_expired";
        public static final String SERVICE_SESSION_HAS_BEEN_EXPIRED = "service_session_has_been_expired";
        public static final String SESSION_HAS_BEEN_INVALID = "session_has_been_invalid";
        public static final String FCM_TOKEN_REFRESH = "fcm_token_refresh";
        public static final String ADM_TOKEN_REFRESH = "adm_token_refresh";
        public static final String LEGACY_TASK_FINISH = "legacy_task_finish";
        public static final String LEGACY_TASK_PROCESS = "legacy_task_process";
        public static final String UPLOAD_VIP_LOG = "upload_vip_log";
        public static final String FIRST_START_UP = "FIRST_START_UP";
        public static final String FIRST_LOGIN = "FIRST_LOGIN";
        public static final String NEW_USER_LOGIN = "new_user_login";
        public static final String GAME_ID_CHANGED = "game_id_changed";
    }

    /**
     * Each name maps to an ordered list. A list is created on the first addObserver for that name
     * and stays in the map even after removeObserver empties it.
     */
    private HashMap<String, ArrayList<Observer>> observers = new HashMap<String, ArrayList<Observer>>();

    public interface Observer {
        public void onNotification(IGGNotification notification);
    }

    @Override
    public void onPreInit(Context context) {

    }

    @Override
    public void onAsyncInit() {

    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onIGGIdChange(String oldIggId, String newIggId) {

    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {

    }

    @Override
    public void onDestroy() {
        // Drops every subscription, so any post after this finds no observers until they are added
        // again.
        observers.clear();
        observers = new HashMap<String, ArrayList<Observer>>();
    }

    public void addObserver(String notificationName, Observer observer) {
        LogUtils.i(TAG, observer.toString() + " addObserver:" + notificationName);
        if (!observers.containsKey(notificationName)) {
            observers.put(notificationName, new ArrayList<Observer>());
        }

        // The check uses equals, so adding the same observer twice for one name leaves one entry.
        if (!observers.get(notificationName).contains(observer)) {
            observers.get(notificationName).add(observer);
        }
    }

    public void removeObserver(String notificationName, Observer observer) {
        if (!observers.containsKey(notificationName)) {
            return;
        }

        LogUtils.i(TAG, observer.toString() + " removeObserver:" + notificationName);
        if (observers.get(notificationName).contains(observer)) {
            observers.get(notificationName).remove(observer);
        }
    }

    /**
     * Removes every observer for the name at once. Afterwards, posts under that name take the
     * error-logging branch.
     */
    public void clearObservers(String notificationName) {
        if (observers.containsKey(notificationName)) {
            observers.remove(notificationName);
        }
    }

    public void postNotification(IGGNotification notification) {
        // An exception from any observer is caught and logged here, which also stops delivery to
        // the observers after it in the list.
        try {
            String notificationName = notification.getName();
            LogUtils.i(TAG, "postNotification:" + notificationName);
            if (observers.containsKey(notificationName)) {
                for (Observer observer : observers.get(notification.getName())) {
                    LogUtils.i(TAG, "notify " + observer.toString() + " :" + notificationName);
                    observer.onNotification(notification);
                }
            } else {
                // Only a name that was never registered, or was cleared, reaches this branch. A
                // registered name with an empty list does nothing.
                LogUtils.e(TAG, "Unknow notification name:" + notificationName);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "postNotification Exception!", e);
        }
    }
}
