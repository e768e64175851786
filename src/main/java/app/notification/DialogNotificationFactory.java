/*
 * Posts a notification whose tap target depends on the data. Without a ticket id it opens the
 * named class or the launcher activity directly. With one it opens the intent from
 * IGGTSHIntentHelper.getDialogTicketPanel, given that class name, the ticket id and the
 * appearance. When no class name is given and the launcher activity cannot be resolved, it returns
 * without posting.
 */
package app.notification;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.tsh.bean.IGGTSHybridAppearance;
import com.syvitia.tsh.utils.IGGTSHIntentHelper;

public class DialogNotificationFactory extends BaseNotificationFactory {

  public static final String TAG = "TSHDialogNotification";

  @Override
  public void show(Application application, NotificationData data, IGGTSHybridAppearance hybridAppearance) {
    Intent intent;
    // TextUtils.isEmpty treats null and "" alike for both the ticket id and the class name checks.
    if (TextUtils.isEmpty(data.getTicketId())) {
      Log.e(TAG, "getTicketId is null.");
      if (!TextUtils.isEmpty(data.getClassName())) {
        intent = new Intent();
        intent.setClassName(application, data.getClassName());
      } else {
        Log.d(TAG, "notification show default Activity");
        Class<?> launchActivity = getLaunchActivityClass(application);
        if (launchActivity == null) {
          Log.e(TAG, "launchActivity is null.");
          return;
        }
        Log.d(TAG, "launchActivity:" + launchActivity.getName());
        intent = new Intent(application, launchActivity);
      }
    } else {
      Log.e(TAG, "getTicketId is " + data.getTicketId());
      if (!TextUtils.isEmpty(data.getClassName())) {
        Log.d(TAG, "notification show Activity:" + data.getClassName());
        intent = IGGTSHIntentHelper.getDialogTicketPanel(application, data.getClassName(), data.getTicketId(), hybridAppearance);
      } else {
        Log.d(TAG, "notification show default Activity");
        Class<?> launchActivity = getLaunchActivityClass(application);
        if (launchActivity == null) {
          Log.e(TAG, "launchActivity is null.");
          return;
        }
        Log.d(TAG, "launchActivity:" + launchActivity.getName());
        // The launcher activity's class name stands in for the empty class name.
        intent = IGGTSHIntentHelper.getDialogTicketPanel(application, launchActivity.getName(), data.getTicketId(), hybridAppearance);
      }
    }
    // Android 12 (target 31) and later refuse a PendingIntent that names neither FLAG_IMMUTABLE
    // nor FLAG_MUTABLE.
    int notificationId = generateRandomId();
    // The random id serves as both request code and notification id, so notifications with
    // different ids get separate PendingIntents instead of FLAG_UPDATE_CURRENT rewriting a shared
    // one.
    PendingIntent pIntent = PendingIntent.getActivity(application, notificationId, intent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);

    // create Notification Channel, if API is Oreo or higher.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // The channel must exist before notify on Oreo and later; repeating the call with the same
      // id is allowed.
      NotificationChannel chanel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
      manager.createNotificationChannel(chanel);

    }
    Notification notification = buildNotification(application, pIntent, data).build();
    manager.notify(notificationId, notification);
  }

}
