/*
 * Handles Firebase push messages. onCreate resolves notification icon and title resources by name,
 * and onNewToken passes new tokens to AppsFlyer for uninstall tracking. Messages marked for
 * AppsFlyer uninstall tracking are dropped; all other messages go to the base service and then to
 * IGGTSHybridDialog with the small icon set. The handler returned by getIGGPushMessageHandler
 * reads the resource ids stored in onCreate, which the service runs before it handles any message.
 */
package com.jalletia.igggameplugin;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.RemoteMessage;
import com.syvitia.tsh.base.IGGTSHybridDialog;
import com.syvitia.tsh.bean.IGGTSHybirdNotificationConfig;
import com.syvitia.wrapper.sdk.push.IGGFCMMessagingService;
import com.syvitia.wrapper.sdk.push.IGGPushMessageHandler;

import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends IGGFCMMessagingService {
    /**
     * Resource ids resolved in onCreate; 0 means the named resource was not found.
     */
    private int notificationLargeIconResourceId;
    private int notificationSmallIconResourceId;
    private int notificationTitleResourceId;

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onCreate() {
        super.onCreate();
        String packageName = getBaseContext().getPackageName();
        Resources res = getBaseContext().getResources();
        notificationSmallIconResourceId = res.getIdentifier("ic_stat_gcm", "drawable", packageName);
        notificationLargeIconResourceId = res.getIdentifier("notification_icon", "drawable", packageName);
// 自定义弹窗标题 (非必须)可代替IGGFCMMessagingService中内部方法notificationTitle()
        int appNameResourceId = res.getIdentifier("igg_sdk_app_name_key", "string", packageName);
        // A missing key is logged here and then logged again below as a missing title, because the
        // title id stays 0.
        if (appNameResourceId == 0) {
            Log.e(TAG, "app name resource id no found!");
        }
        // Skipped when the id is 0, in which case the title id stays 0.
        final String appName = appNameResourceId == 0 ? null : getApplicationContext().getResources().getString(appNameResourceId);
        // Two-step lookup: the text of the igg_sdk_app_name_key string is used as the name of
        // another string resource. For example, if that text is "app_title", the id of the string
        // resource named app_title becomes the title id.
        notificationTitleResourceId = appName == null ? 0 : res.getIdentifier(appName, "string", packageName);

        if (notificationLargeIconResourceId == 0) Log.e(TAG, "notification large resource id no found!");
        if (notificationSmallIconResourceId == 0) Log.e(TAG, "notification small resource id no found!");
        if (notificationTitleResourceId == 0) Log.e(TAG, "notification title resource id no found!");
    }
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // 设置uninstall token
        AppsFlyerLib.getInstance().updateServerUninstallToken(this.getApplicationContext(), token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The data map is checked first, so pushes carrying af-uinstall-tracking reach neither the
        // base service nor IGGTSHybridDialog.
        Map<String, String> dataBundle = remoteMessage.getData();
        // 忽略AppsFlyer队队里发送的Push Notification消息
        if (dataBundle.containsKey("af-uinstall-tracking")) return;
        super.onMessageReceived(remoteMessage);
        // 配置push展示的通知的配置
        IGGTSHybirdNotificationConfig config = new IGGTSHybirdNotificationConfig();
        // Only the small icon is set on this config; the large icon and the title come from the
        // message handler below.
        config.setSmallIcon(notificationSmallIconResourceId);
        IGGTSHybridDialog.Companion
                .sharedInstance()
                .didReceiveRemoteNotifications(getApplication(),remoteMessage.getData(),config);
    }

    @Override
    protected IGGPushMessageHandler getIGGPushMessageHandler() {
        return new IGGPushMessageHandler(getApplicationContext()) {
            private int randomIntValue() {
                Random ran = new Random();
                // Ids range from 0 to 49999 and are drawn again for each notification.
                int randomValue = ran.nextInt(50000);
                Log.i(TAG, "randomIntValue:" + randomValue);
                return randomValue;
            }

// 通知弹窗的标题 notificationTitle
            @Override
            protected String notificationTitle() {
                // No title if the title resource was not found in onCreate.
                if (notificationTitleResourceId == 0) return null;
                // Resolved on every call through the outer service's context, using the id found
                // in onCreate.
                return MyFirebaseMessagingService.this.getApplicationContext().getResources().getString(notificationTitleResourceId);
            }

// 应用icon notificationLargeIcon
            @Override
            protected int notificationLargeIcon() {
                return notificationLargeIconResourceId;
            }

// 应用icon notificationSmallIcon
            @Override
            protected int notificationSmallIcon() {
                return notificationSmallIconResourceId;
            }

// 弹窗消息的ID，取随机值 notificationId
            @Override
            protected int notificationId() {
                return randomIntValue();
            }

            @Override
            protected boolean generateNotification(Context context, String msg, String messageId, String messageState, Class<?> launchActivity) {
                return super.generateNotification(context, msg, messageId, messageState, launchActivity);
            }
        };
    }
}
