/*
 * Posts a notification that opens an activity when tapped. The target is the config's activity
 * name or, when that is empty, the app's launch activity. If neither can be found, nothing is
 * posted. The intent is wrapped in a PendingIntent, the channel is ensured on API 26 and later,
 * and the notification is built by the base builder and posted under a random id.
 */
package com.garbelix.operations.notification;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.garbelix.operations.utils.LogUtils;

public class DefaultActivityNotificationImpl extends BaseNotificationFactory {
  public static final String TAG = "DefaultActivityNotification";

  public void notification(Application application, NotificationConfig config) {
    LogUtils.d(TAG, "notification");
    Intent intent = null;
    // TextUtils.isEmpty treats null and "" alike, so both fall back to the launch activity.
    if (!TextUtils.isEmpty(config.getLaunchActivityName())) {
      intent = new Intent();
      // The class name is not checked here, so a wrong name only shows up when the notification is
      // tapped.
      intent.setClassName(application, config.getLaunchActivityName());
    } else {
      LogUtils.d(TAG, "notification show default Activity");
      Class<?> launchActivity = getLaunchActivity(application);
      if (launchActivity == null) {
        LogUtils.e(TAG, "launchActivity is null.");
        return;
      }
      LogUtils.d(TAG, "launchActivity:" + launchActivity.getName());
      intent = new Intent(application, launchActivity);
    }
    NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
    // 定义一个PendingIntent，当用户点击通知时，跳转到对应Activity
    PendingIntent pendingIntent = null;
    // FLAG_IMMUTABLE exists from API 23. Android 12 and later reject a PendingIntent that states
    // neither mutability flag.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // Every call uses the same request code with FLAG_UPDATE_CURRENT, so notifications aimed at
      // an equal intent share one PendingIntent.
      pendingIntent = PendingIntent.getActivity(application, NOTIFICATION_REQUEST_CODE, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    } else {
      pendingIntent = PendingIntent.getActivity(application, NOTIFICATION_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
          NOTIFICATION_CHANNEL_NAME,
          NotificationManager.IMPORTANCE_HIGH);
      // Creating a channel that already exists is allowed and does not reset an importance the
      // user has changed.
      notificationManager.createNotificationChannel(channel);
    }
    Notification notification = notificationBuilder(application, pendingIntent, config).build();

    // The random id means a later notification normally appears alongside earlier ones rather than
    // replacing them.
    notificationManager.notify(randomIntValue(), notification);
  }
}
