/*
 * Keeps a map from notification name to the list of observers registered for that name.
 * postNotification looks up the list by name and calls each observer synchronously, in
 * registration order, on the caller's thread. The nested Notification class holds only name
 * constants, separate from the top-level Notification payload class, which is why Observer uses
 * the fully qualified name. All Module hooks do nothing except onDestroy, which drops every
 * registration.
 */
package com.garbelix.operations.migrate.notification;

import android.content.Context;

import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.utils.Log;
import com.garbelix.operations.migrate.utils.modules.Module;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationCenter implements Module {
    public static final String TAG = "NotificationCenter";

    /**
     * Only string constants live here; they are meant as the name argument for addObserver and the
     * payload Notification.
     */
    public static class Notification {
        public static final String GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE_V1 = "GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE_V1";
        public static final String APP_CONFIG_NOTIFICATION_NAME = "app_config_notification";//应用参数通知
        public static final String PRIMARY_APP_CONFIG_NOTIFICATION_NAME = "primary_app_config_notification";//应用参数通知,二次加载参数

        public static final String FIRST_START_UP = "FIRST_START_UP";//本地第一次加载
        public static final String NEW_USER_LOGIN = "new_user_login";//是不是新用户登陆
        public static final String FIRST_LOGIN = "FIRST_LOGIN";//第一次登陆账号

        public static final String ADM_TOKEN_REFRESH = "adm_token_refresh";

        public static final String MAIN_ACTIVITY_SETTED = "main_activity_setted";//主Activity被设置了
        public static final String LEGACY_TASK_PROCESS = "legacy_task_process";//处理旧的行为记录日志
        public static final String LEGACY_TASK_FINISH = "legacy_task_finish";//处理旧的行为记录日志

        public static final String SESSION_HAS_BEEN_EXPIRED = "session_has_been_expired";//会话过期
        public static final String SESSION_HAS_BEEN_INVALID = "session_has_been_invalid";//会话失效

        public static final String SERVICE_SESSION_HAS_BEEN_EXPIRED = "service_session_has_been_expired";//服务会话过期

        public static final String FCM_TOKEN_REFRESH = "fcm_token_refresh";//Token刷新
        public static final String GAME_ID_CHANGED = "game_id_changed";//游戏ID改变

        public static final String UPLOAD_VIP_LOG = "upload_vip_log";//vip上传log
    }

    public static interface Observer {
        public void onNotification(com.garbelix.operations.migrate.notification.Notification notification);
    }

    /**
     * Each list holds no duplicates, as addObserver checks contains (equals) before adding.
     */
    public HashMap<String, ArrayList<NotificationCenter.Observer>> observers = new HashMap<>();

    /**
     * Once the entry is removed, posting that name logs it as unknown until an observer is added
     * again.
     */
    public void clearObservers(String notificationName) {
        if (!observers.containsKey(notificationName)) {
            return;
        }
        observers.remove(notificationName);
    }

    public void addObserver(String notificationName, Observer observer) {
        // observer.toString() runs before any check, so the observer must be non-null.
        Log.d(TAG, observer.toString() + " addObserver:" + notificationName);
        if (!observers.containsKey(notificationName)) {
            // The list is created lazily on the first registration for a name.
            observers.put(notificationName, new ArrayList<NotificationCenter.Observer>());
        }
        if (!observers.get(notificationName).contains(observer)) {
            observers.get(notificationName).add(observer);
        }
    }

    public void removeObserver(String notificationName, Observer observer) {
        if (!observers.containsKey(notificationName)) {
            return;
        }
        Log.i(TAG, observer.toString() + " removeObserver:" + notificationName);
        // Removing the last observer leaves an empty list in the map. Later posts then count the
        // name as known and simply notify nobody, without the unknown-name log.
        if (observers.get(notificationName).contains(observer)) {
            observers.get(notificationName).remove(observer);
        }
    }

    public void postNotification(com.garbelix.operations.migrate.notification.Notification notification) {
        try {
            String notificationName = notification.getName();
            Log.d(TAG, "postNotification:" + notificationName);
            if (observers.containsKey(notificationName)) {
                ArrayList<NotificationCenter.Observer> observersList = observers.get(notification.getName());
                // A null list can only come from a map with null values, for example one passed to
                // setObservers.
                if (observersList == null) {
                    Log.w(TAG, "observers list:" + notificationName + " is null.");
                    return;
                }
                // An exception thrown by one observer jumps to the outer catch, so the observers
                // after it in the list are not called for this post.
                for (NotificationCenter.Observer observer : observersList) {
                    Log.d(TAG, "notify " + observer.toString() + " :" + notificationName);
                    observer.onNotification(notification);
                }
            } else {
                Log.e(TAG, "Unknow notification name:" + notificationName);
            }
        } catch (Exception e) {
            Log.e(TAG, "postNotification Exception!", e);
        }
    }

    /**
     * Returns the live map, not a copy; changes made through it affect delivery directly.
     */
    public HashMap<String, ArrayList<Observer>> getObservers() {
        return observers;
    }

    /**
     * Replaces the whole registry; observers in the old map no longer receive posts.
     */
    public void setObservers(HashMap<String, ArrayList<Observer>> observers) {
        this.observers = observers;
    }


    @Override
    public void onAsyncInit() {

    }

    @Override
    public void onPreInit(Context context, Configuration configuration) {

    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onIGXIdChange(String preIGXId, String newIGXId) {

    }

    @Override
    public void onSessionIdChange(String preSessionId, String newSessionId) {

    }

    @Override
    public void onGameIdChange(String prevGameId, String newGameId) {

    }

    @Override
    public void onDestroy() {
        // Clearing before replacing also empties the old map instance for any caller still holding
        // it from getObservers.
        this.observers.clear();
        this.observers = new HashMap<>();
    }
}
