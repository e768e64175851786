/*
 * Posts a notification whose tap opens an activity: the class named in the data when given,
 * otherwise the package's launcher activity. It returns without posting when neither resolves. The
 * base class builds the content and draws the id, and the appearance argument is not used here.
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

public class ActivityNotificationFactory extends BaseNotificationFactory {

  public static final String TAG = "NotificationFactory";

  @Override
  public void show(Application application, NotificationData data, IGGTSHybridAppearance hybridAppearance) {
    Log.e(TAG, "notification");
    Intent intent;
    // TextUtils.isEmpty treats null and "" alike, so an unset class name falls through to the
    // launcher activity.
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

    // The PendingIntent below uses the fixed DEFAULT_REQUEST_CODE, so one matching an earlier
    // notification's (equal intent) is reused, with FLAG_UPDATE_CURRENT replacing its extras.
    NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
    // Android 12 (target 31) and later refuse a PendingIntent that names neither FLAG_IMMUTABLE
    // nor FLAG_MUTABLE.
    PendingIntent pIntent = PendingIntent.getActivity(application, DEFAULT_REQUEST_CODE, intent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    // create Notification Channel, if API is Oreo or higher.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // On Oreo and later a notification is only shown on an existing channel, so this must run
      // before notify; repeating it with the same id is allowed.
      NotificationChannel chanel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
      manager.createNotificationChannel(chanel);
    }
    Notification notification = buildNotification(application, pIntent, data).build();
    manager.notify(generateRandomId(), notification);
  }

}
