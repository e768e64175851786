/*
 * Holds one push message's fields and, when the message qualifies, turns it into a system
 * notification that opens the app's launcher activity. Messages come from create, built either
 * from a Bundle (the extras GPCFCMMessagingService writes) or from a JSON object. notify checks
 * eligibility, reports the arrival state through GPCMessageMarker, then picks a path by SDK level:
 * a channel-based path above API 25, Notification.Builder for API 20 to 25, and a reflective
 * legacy path at API 19 and below. The pending intent carries messageId and messageState so that
 * opening the notification can be marked later.
 */
package com.garbelix.wrapper.sdk.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;
import java.util.Random;

import org.json.JSONObject;

public class GPCPushMessage {
    private final static String TAG = "GPCPushMessage";

    /**
     * All five fields may be null when built from a Bundle. The JSON factory substitutes empty
     * strings, but only for missing crm, display and source.
     */
    private String msg;
    private String messageId;
    private String display;
    private String crmInfo;
    private String messageSource;

    public GPCPushMessage(String msg, String crmInfo, String messageId, String display,
                          String messageSource) {
        this.msg = msg;
        this.crmInfo = crmInfo;
        this.messageId = messageId;
        this.display = display;
        this.messageSource = messageSource;
    }

    /**
     * Called by GPCPushMessageHandler when no custom notification was generated. Eligibility is
     * checked before anything is reported or shown.
     */
    public void notify(Context context, int notificationLargeIconResourceId,
                       int notificationSmallIconResourceId, String notificationTitle,
                       int notificationId, boolean areNotificationsEnabledInGame) {
        showNotificationIfNeed(context, notificationLargeIconResourceId,
                notificationSmallIconResourceId, notificationTitle, notificationId, areNotificationsEnabledInGame);
    }

    private void showNotificationIfNeed(Context context, int notificationLargeIconResourceId,
                                        int notificationSmallIconResourceId, String notificationTitle,
                                        int notificationId, boolean areNotificationsEnabledInGame) {
        if (isShowNotification()) {
            showNotification(context, notificationLargeIconResourceId, notificationSmallIconResourceId,
                    notificationTitle, notificationId, areNotificationsEnabledInGame);
        }
    }

    /**
     * A message is suppressed when it carries CRM info, has no text, or has source "1". For
     * example, msg "hi" with crm null and source "" gives true; the same message with source "1"
     * gives false.
     */
    private boolean isShowNotification() {
        if (!TextUtils.isEmpty(crmInfo)
                || (TextUtils.isEmpty(msg))
                || (!TextUtils.isEmpty(messageSource)
                && TextUtils.equals(messageSource, "1"))) {
            Log.w(TAG, "!TextUtils.isEmpty(crmInfo) || TextUtils.isEmpty(msg)"
                    + "|| (!TextUtils.isEmpty(messageSource) && TextUtils.equals(messageSource, \"1\"))");

            return false;
        }

        return  true;
    }

    /**
     * Used as the PendingIntent request code. A code that differs from earlier ones makes the
     * system keep a separate PendingIntent, so FLAG_UPDATE_CURRENT does not overwrite an earlier
     * notification's messageId extras.
     */
    private int randomIntValue() {
        Random rand = new Random();
        int randomIntValue = rand.nextInt(50000);
        Log.i(TAG, "randomIntValue:" + randomIntValue);
        return randomIntValue;
    }

    private void showNotification(Context context, int notificationLargeIconResourceId,
                                  int notificationSmallIconResourceId, String notificationTitle,
                                  int notificationId, boolean areNotificationsEnabledInGame) {
        // Without a resolvable launcher activity nothing is shown. Because this return comes
        // before receiveMessage, no arrival state is reported either.
        Class<?> targetClass = getLaunchActivity(context);
        if(targetClass==null)
            return;

        // Computed once, so the state stored in the extras and the state reported on arrival are
        // always the same value.
        String messageState = GPCMessageMarker.getMessageState(context);
        Log.i(TAG, "messageState:" + messageState + " notify in game:" + areNotificationsEnabledInGame);

        Intent notificationIntent = new Intent(context, targetClass);

        Bundle bundle = new Bundle();
        bundle.putString(GPCMessageMarker.MESSAGE_ID, messageId);
        bundle.putString(GPCMessageMarker.MESSAGE_STATE, messageState);
        notificationIntent.putExtras(bundle);
        notificationIntent
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Arrival is reported before the in-game check, so a foreground message is still marked 5
        // even when no notification follows.
        GPCMessageMarker.receiveMessage(context, notificationIntent);
        // Only foreground arrivals (5) are filtered by the in-game switch; background and
        // killed-app arrivals (2) go on to build a notification.
        if (!areNotificationsEnabledInGame && GPCMessageMarker.MESSAGE_STATE_ONLINE_ARRIVAL.equals(messageState)) {
            return;
        }

        PendingIntent pIntent = PendingIntent
                .getActivity(context, randomIntValue(), notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // On API 26 and later, a channel is required. This path creates one and posts directly,
        // skipping the flags and defaults below; setAutoCancel there gives the same tap-to-dismiss
        // behaviour.
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.N_MR1){
            notifyCompatForApi25(context,notificationLargeIconResourceId, notificationSmallIconResourceId, notificationTitle,  pIntent, notificationId);
            return;
        }

        Notification notification;
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT)
        {
            notification = getNotificationCompatForApi19(context,notificationLargeIconResourceId, notificationSmallIconResourceId, notificationTitle, pIntent);
        } else {
            notification = getNotification(context,notificationLargeIconResourceId, notificationSmallIconResourceId, notificationTitle, pIntent);
        }

        // Applied to either pre-26 notification, so both are dismissed on tap. DEFAULT_LIGHTS is
        // assigned rather than OR-ed in.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_LIGHTS;
        // 初始化消息管理对象
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // 通知
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Used only at API 19 and below. If setLatestEventInfo cannot be found or invoked, a warning
     * is logged and the notification is returned with just its icons: no title, text or tap
     * action.
     */
    @NonNull
    private Notification getNotification(Context context, int notificationLargeIconResourceId,
              int notificationSmallIconResourceId,String notificationTitle, PendingIntent pIntent) {

        Notification notification = new Notification();
        //推送消息小图标
        notification.icon = notificationSmallIconResourceId;

        //消息显示时大图标
        notification.largeIcon = BitmapFactory.decodeResource(
                context.getResources(),
                notificationLargeIconResourceId);

        // setLatestEventInfo 在新版本SDK中已移除，所以通过反射调用
        Class<? extends Notification> notificationClass = notification.getClass();
        // These types must match the setLatestEventInfo signature exactly, or getMethod will not
        // find it.
        Class[] types = {
                Context.class,
                CharSequence.class,
                CharSequence.class,
                PendingIntent.class};
        try {
            notificationClass.getMethod("setLatestEventInfo", types).invoke(notification,
                    context, notificationTitle, msg, pIntent);
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException |
                InvocationTargetException e) {
            Log.w(TAG, "Method not found", e);
        }
        return notification;
    }

    /**
     * Used for API 20 to 25. setWhen stamps the current time, and content text comes from msg; the
     * caller adds the auto-cancel flag and lights after this returns.
     */
    @TargetApi(16)
    private Notification getNotificationCompatForApi19(Context context, int notificationLargeIconResourceId,
                                        int notificationSmallIconResourceId, String notificationTitle,
                                                       PendingIntent pIntent) {

        Notification notification;

        Notification.Builder builder = new Notification.Builder(context);

        Resources res = context.getResources();
        Bitmap LargeBitmap = BitmapFactory.decodeResource(res, notificationLargeIconResourceId);

        notification = builder.setWhen(System.currentTimeMillis())
                .setContentTitle(notificationTitle)
                .setContentText(msg)
                .setSmallIcon(notificationSmallIconResourceId)
                .setLargeIcon(LargeBitmap)
                .setContentIntent(pIntent).build();

        return notification;
    }

    /**
     * Creates channel "1" on every call. Calling createNotificationChannel again with an existing
     * id does not change the channel's importance or light settings, so the values set here only
     * apply the first time.
     */
    @TargetApi(26)
    private void notifyCompatForApi25(Context context, int notificationLargeIconResourceId,
                         int notificationSmallIconResourceId, String notificationTitle,
                                      PendingIntent pIntent, int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String id = "1";
        String description = "Channel1";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel mChannel = new NotificationChannel(id, description, importance);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.GREEN);
        mChannel.setShowBadge(true);
        manager.createNotificationChannel(mChannel);

        // The builder must name the same channel id that was just registered, or the notification
        // has no channel to post to.
        Notification.Builder builder = new Notification.Builder(context, id);
        //消息显示时大图标
        Resources res = context.getResources();
        Bitmap LargeBitmap = BitmapFactory.decodeResource(res, notificationLargeIconResourceId);

        builder.setSmallIcon(notificationSmallIconResourceId)
                .setLargeIcon(LargeBitmap)
                .setContentIntent(pIntent)
                .setContentTitle(notificationTitle)
                .setAutoCancel(true)
                .setContentText(msg)
                .setNumber(1);

        Notification notification = builder.build();

        manager.notify(notificationId, notification);
    }

    @NonNull
    private Bundle getBundle(Context context) {
        Bundle bundle = new Bundle();

        bundle.putString("msg", msg);
        bundle.putString("m_qid", messageId);
        bundle.putString("m_display", display);
        bundle.putString("m_crm", crmInfo);
        bundle.putString("m_state",
                GPCMessageMarker.getMessageState(context));

        return bundle;
    }

    /**
     * Finds the launcher activity named in the package manager's launch intent and loads that
     * class by name. Any failure, including a package with no launch intent, is printed and yields
     * null, which stops showNotification.
     */
    public Class<?> getLaunchActivity(Context context) {
        Class<?> cls = null;
        try {
            String packageName = context.getApplicationContext().getPackageName();
            String className = context.getPackageManager().getLaunchIntentForPackage(packageName)
                    .getComponent().getClassName();
            cls = Class.forName(className); //loading Class
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cls;
    }

    /**
     * Reads the same keys GPCFCMMessagingService puts into the Intent extras; missing keys give
     * null fields. A null bundle gives a null message, which GPCPushMessageHandler.handle ignores.
     */
    public static GPCPushMessage create(Bundle bundle) {
        GPCPushMessage pushMessage = null;

        if (bundle != null) {
            String msg = bundle.getString("msg");
            String crm = bundle.getString("m_crm");
            String qid = bundle.getString("m_qid");
            String display = bundle.getString("m_display");
            String source = bundle.getString("m_source");

            Log.d(TAG, "msg:" + msg + ",crm:" + crm + ",qid:" + qid + ",display:" + display + ",source:" + source);

            pushMessage = new GPCPushMessage(msg, crm,qid,display,source);
        }
        return pushMessage;
    }

    /**
     * msg and m_qid are required: if either is missing, getString throws, the exception is
     * printed, and null is returned. The three optional keys become empty strings when absent or
     * JSON null; for example, {"msg":"hi","m_qid":"7"} yields crm, display and source all "".
     */
    public static GPCPushMessage create(JSONObject jsonObject) {
        GPCPushMessage pushMessage = null;
        try {
            String msg = jsonObject.getString("msg");
            String qid = jsonObject.getString("m_qid");
            String crm;
            String display;
            String source;
            if (!jsonObject.isNull("m_crm")) {
                crm = jsonObject.getString("m_crm");
            } else {
                crm  = "";
            }
            if (!jsonObject.isNull("m_display")) {
                display = jsonObject.getString("m_display");
            } else {
                display  = "";
            }

            if (!jsonObject.isNull("m_source")) {
                source = jsonObject.getString("m_source");
            } else {
                source  = "";
            }

            Log.d(TAG, "msg:" + msg + ",crm:" + crm + ",qid:" + qid + ",display:" + display + ",source:" + source);

            pushMessage = new GPCPushMessage(msg, crm,qid,display,source);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pushMessage;
    }

    public  String getMsg(){
        return msg;
    }

    public  String getCrmInfo(){
        return crmInfo;
    }

    public  String getMessageId(){
        return messageId;
    }

    public  String getDisplay(){
        return display;
    }
}
