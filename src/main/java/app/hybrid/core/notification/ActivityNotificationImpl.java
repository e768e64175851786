/*
 * Shows the notification for a push that names a ticket, so a tap opens the ticket panel for that
 * ticket. Pushes with a null or empty ticket id go to the parent class's show. One random id
 * serves as both the PendingIntent request code and the notification id.
 */
package app.hybrid.core.notification;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.syvitia.tsh.bean.IGGTSHybridAppearance;
import com.syvitia.tsh.utils.IGGTSHIntentHelper;

import app.notification.ActivityNotificationFactory;
import app.notification.NotificationData;

/**
 * The notification of a ticket reply while the panel is an activity: a tap opens the panel on
 * that ticket; a push without a ticket opens the game as ActivityNotificationFactory does.
 */
public class ActivityNotificationImpl extends ActivityNotificationFactory {

  @Override
  public void show(Application application, NotificationData data, IGGTSHybridAppearance hybridAppearance) {
    if (TextUtils.isEmpty(data.getTicketId())) {
      super.show(application, data, hybridAppearance);
      return;
    }
    Intent intent = IGGTSHIntentHelper.getTicketPanel(application, data.getTicketId(), hybridAppearance);
    // A fresh id for each notification keeps every PendingIntent separate. With
    // FLAG_UPDATE_CURRENT, a shared request code would let the latest push overwrite the ticket id
    // of taps that are still pending.
    int notificationId = generateRandomId();
    PendingIntent pIntent = PendingIntent.getActivity(application, notificationId, intent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
    // Channels exist only from Android O. Earlier versions build the notification without creating
    // one.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH));
    }
    manager.notify(notificationId, buildNotification(application, pIntent, data).build());
  }
}
