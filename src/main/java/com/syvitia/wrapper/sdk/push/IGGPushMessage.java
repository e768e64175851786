/*
 * Holds one push message (text, CRM info, message id and display value) and turns it into a system
 * notification that opens the app's launcher activity. notify shows a notification only when the
 * text is non-empty and there is no CRM info. It builds an intent that carries the message id and
 * its arrival state, wraps it in a PendingIntent with a random request code and reports the
 * arrival through IGGMessageMarker. It then posts through a notification channel on API 26 and
 * later, Notification.Builder on API 20 to 25, or the bare Notification class below that. Two
 * factories build messages from a Bundle or from a JSONObject.
 */
package com.syvitia.wrapper.sdk.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

import org.json.JSONObject;

public class IGGPushMessage {

    private static final String TAG = IGGPushMessage.class.getSimpleName();

    /**
     * These fields are set only by the constructor. display is stored and returned but is not
     * shown in any notification here.
     */
    private String msg;
    private String crmInfo;
    private String messageId;
    private String display;

    public IGGPushMessage(String msg, String crmInfo, String messageId, String display) {
        this.msg = msg;
        this.crmInfo = crmInfo;
        this.messageId = messageId;
        this.display = display;
    }

    public void notify(Context context, int largeIconRedId, int smallIconResId, String title, int requestCode) {
        showNotificationIfNeed(context, largeIconRedId, smallIconResId, title, requestCode);
    }

    private void showNotificationIfNeed(Context context, int largeIconRedId, int smallIconResId, String title,
            int requestCode) {
        if (isShowNotification()) {
            showNotification(context, largeIconRedId, smallIconResId, title, requestCode);
        }
    }

    private boolean isShowNotification() {
        // For example, msg "Hi" with crmInfo null or "" is shown. Any non-empty crmInfo, or an
        // empty msg, suppresses the notification.
        if (TextUtils.isEmpty(crmInfo) && !TextUtils.isEmpty(msg)) {
            return true;
        } else {
            Log.w(TAG, "!TextUtils.isEmpty(crmInfo) || TextUtils.isEmpty(msg)");
            return false;
        }
    }

    private int randomIntValue() {
        // Values fall in 0..49999. This value is used only as the PendingIntent request code,
        // which is separate from the notification id passed in as requestCode.
        Random random = new Random();
        int value = random.nextInt(50000);
        Log.i(TAG, "randomIntValue:" + value);
        return value;
    }

    private void showNotification(Context context, int largeIconResId, int smallIconRedId, String title, int requestCode) {
        /**
         * 參數: 1.context 2.requestCode:這個值是你自定义的一个int值, 每次requestCode不一样,
         * 就会开启一个新的Activity，因此需要隨機，代表开启多个Activity，如果requestCode一样的话，
         * 那么就只会开启一个Activity, 3.intent 4.flags
         */
        Class<?> launchActivity = getLaunchActivity(context);
        // If no launcher class can be resolved, nothing is posted and no arrival is reported.
        if (launchActivity == null) {
            return;
        }

        Intent intent = new Intent(context, launchActivity);

        Bundle bundle = new Bundle();
        bundle.putString(IGGMessageMarker.MESSAGE_ID, messageId);

        // The arrival state is computed at display time, so it reflects whether the app is running
        // and in the foreground when the message arrives.
        String messageState = IGGMessageMarker.getMessageState(context);
        bundle.putString(IGGMessageMarker.MESSAGE_STATE, messageState);

        intent.putExtras(bundle);

        // CLEAR_TOP together with SINGLE_TOP brings an existing launcher activity to the front and
        // delivers this intent to it, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // 這邊是開啟指定Activity, 如果要開啟Service 或 發送Broadcast也可參考
        // Android 12 (target 31) and later refuse a PendingIntent that names neither
        // FLAG_IMMUTABLE nor FLAG_MUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, randomIntValue(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        /** 收到訊息之後回報 **/
        IGGMessageMarker.receiveMessage(context, intent);

        // Android 8.0 api 26
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            // API 26 and later return here after posting through their own channel, so the
            // auto-cancel and lights settings below apply only to older devices.
            notifyCompactForApi25(context, largeIconResId, smallIconRedId, title, pendingIntent, requestCode);
            return;
        }
        Notification notification = null;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            notification = getNotificationCompactForApi19(context, largeIconResId, smallIconRedId, title,
                    pendingIntent);
        } else {
            notification = getNotification(context, largeIconResId, smallIconRedId, title, pendingIntent);
        }
        // FLAG_AUTO_CANCEL removes the notification when it is tapped. Assigning defaults replaces
        // any earlier defaults, so only lights are enabled and sound and vibration stay off.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_LIGHTS;

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // The caller's requestCode is the notification id, so a repeated id replaces the earlier
        // notification instead of adding a new one.
        notificationManager.notify(requestCode, notification);
    }

    @NonNull
    private Notification getNotification(Context context, int largeIconResId, int smallIconRedId, String title,
            PendingIntent pendingIntent) {
        // Only the icons are set directly; the title, text and tap intent are set through the
        // reflective call. If that call fails, the failure is logged and a notification without a
        // title is still returned.
        Notification notification = new Notification();
        notification.icon = smallIconRedId;
        notification.largeIcon = BitmapFactory.decodeResource(context.getResources(), largeIconResId);
        try {
            // setLatestEventInfo 已從新版 SDK 移除，因此透過反射呼叫
            Method deprecatedMethod = notification.getClass().getMethod("setLatestEventInfo", Context.class,
                    CharSequence.class, CharSequence.class, PendingIntent.class);
            deprecatedMethod.invoke(notification, context, title, msg, pendingIntent);
        } catch (NoSuchMethodException nsme) {
            Log.w(TAG, "Method not found", nsme);
        } catch (IllegalAccessException e) {
            Log.w(TAG, "Method not found", e);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Method not found", e);
        } catch (InvocationTargetException e) {
            Log.w(TAG, "Method not found", e);
        }
        return notification;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Notification getNotificationCompactForApi19(Context context, int largeIconResId, int smallIconRedId,
            String title, PendingIntent pendingIntent) {
        // Sets the title, text, icons, tap intent and the current time as the timestamp. The
        // caller then adds auto-cancel and lights.
        Bitmap LargeBitmap = BitmapFactory.decodeResource(context.getResources(), largeIconResId);
        return new Notification.Builder(context)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(msg).setSmallIcon(smallIconRedId).setLargeIcon(LargeBitmap).setContentIntent(pendingIntent)
                .build();
    }

    @TargetApi(Build.VERSION_CODES.O) // Android 8.0 api 26
    private void notifyCompactForApi25(Context context, int largeIconResId, int smallIconRedId, String title,
            PendingIntent pendingIntent, int requestCode) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Every notification goes to channel "1", which is created on each call. The builder below
        // must name the same id.
        String id = "1";
        String description = "Channel1";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;

        NotificationChannel channel = new NotificationChannel(
                id, description, importance);

        channel.enableLights(true);
        channel.setLightColor(Color.GREEN);
        channel.setShowBadge(true); // 允許顯示Notification的角標
        notificationManager.createNotificationChannel(channel); // 加入到系統

        // Auto-cancel is set on the builder here because this path returns before the flag
        // assignments used for older versions. The badge number is fixed at 3.
        Notification.Builder builder = new Notification.Builder(context, "1");
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), largeIconResId);
        builder.setSmallIcon(smallIconRedId)
                .setLargeIcon(icon)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setContentText(msg)
                .setNumber(3);

        Notification notify = builder.build();
        notificationManager.notify(requestCode, notify);
    }

    @NonNull
    private Bundle getBundle(Context context) {
        // Packs the fields under the same keys that create(Bundle) reads, plus m_state from
        // getMessageState.
        Bundle data = new Bundle();
        data.putString("msg", msg);
        data.putString("m_qid", messageId);
        data.putString("m_display", display);
        data.putString("m_crm", crmInfo);
        data.putString("m_state", IGGMessageMarker.getMessageState(context));
        return data;
    }

    public Class<?> getLaunchActivity(Context context) {
        String packageName = context.getApplicationContext().getPackageName();
        // Looks up the launcher activity's class name and loads it. If loading fails, the stack
        // trace is printed and null is returned, and showNotification then posts nothing.
        String defaultActivity = context.getPackageManager().getLaunchIntentForPackage(packageName).getComponent()
                .getClassName();
        Class<?> launchActivityClass = null;

        try {
            launchActivityClass = Class.forName(defaultActivity);
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }

        return launchActivityClass;
    }

    public static IGGPushMessage create(Bundle bundle) {
        IGGPushMessage pushMessage = null;
        // A null bundle yields null. Missing keys become null fields, so a bundle without msg is
        // later rejected by isShowNotification.
        if (bundle != null) {
            String msg = bundle.getString("msg");
            String m_crm = bundle.getString("m_crm");
            String m_qid = bundle.getString("m_qid");
            String M_DISPLAY = bundle.getString("m_display");

            Log.d(TAG, "msg:" + msg + ",crm:" + m_crm + ",qid:" + m_qid + ",display:" + M_DISPLAY);
            pushMessage = new IGGPushMessage(msg, m_crm, m_qid, M_DISPLAY);
        }
        return pushMessage;

    }

    public static IGGPushMessage create(JSONObject m_data) {
        IGGPushMessage pushMessage = null;
        try {

            String m_crm = "";

            // msg and m_qid are required: getString throws on a missing key, the catch prints the
            // trace and null is returned. A null JSONObject also ends in the catch. m_crm defaults
            // to empty when it is absent or JSON null, which still allows the notification.
            String msg = m_data.getString("msg");
            String m_qid = m_data.getString("m_qid");

            if (!m_data.isNull("m_crm")) {
                m_crm = m_data.getString("m_crm");
            }

            if (!m_data.isNull("m_display")) {
                m_data.getString("m_display");
            }

            Log.d(TAG, "msg:" + msg + ",crm:" + m_crm + ",qid:" + m_qid + ",display:");
            pushMessage = new IGGPushMessage(msg, m_crm, m_qid, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pushMessage;

    }

    public String getMsg() {
        return msg;
    }

    public String getCrmInfo() {
        return crmInfo;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getDisplay() {
        return display;
    }
}
