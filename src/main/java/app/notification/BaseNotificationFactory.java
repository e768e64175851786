/*
 * Shared helpers for the notification factories: building a compat notification on the common
 * channel, finding the package's launcher activity class, reading the app icon as a bitmap, and
 * drawing a random notification id. Subclasses supply show() and use these in order: resolve the
 * tap target, wrap it in a PendingIntent, then build and post.
 */
package app.notification;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.Random;

public abstract class BaseNotificationFactory implements NotificationFactory {

  public static final String TAG = "BaseNotificationFactory";

  public NotificationCompat.Builder buildNotification(Application application,
                                                      PendingIntent pIntent,
                                                      NotificationData data) {

    // The builder uses CHANNEL_ID, the same id the subclasses register as a channel, and
    // auto-cancel removes the notification once its content intent is tapped.
    NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(application, CHANNEL_ID)
        .setContentTitle(data.getTitle())
        .setContentText(data.getContent())
        .setWhen(data.getWhen())
        .setSmallIcon(data.getSmallIcon())
        .setAutoCancel(true)
        .setContentIntent(pIntent);
    // A positive largeIcon is read as a drawable resource id; 0, the field's default, falls back
    // to the app icon, and no large icon is set when that is not a bitmap.
    if (data.getLargeIcon() > 0) {
      Bitmap large = BitmapFactory.decodeResource(application.getResources(), data.getLargeIcon());
      nBuilder.setLargeIcon(large);
    } else {
      Bitmap largeIcon = getAppIconBitmap(application);
      if (largeIcon != null) {
        nBuilder.setLargeIcon(largeIcon);
      }
    }
    return nBuilder;
  }

  /**
   * Resolves the class of the package's launcher activity, returning null if the package has none
   * or Class.forName fails, so callers can abort.
   */
  public Class<?> getLaunchActivityClass(Context context) {
    String packageName = context.getApplicationContext().getPackageName();
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
    if (intent == null) {
      return null;
    }
    // The launch intent's component holds the launcher activity's fully qualified class name,
    // which Class.forName then loads.
    String activityName = intent.getComponent().getClassName();
    Class<?> aClass = null;
    try {
      aClass = Class.forName(activityName);
    } catch (Exception e) {
      Log.e(TAG, "", e);
    }
    return aClass;
  }


  /**
   * Returns null when the package info lookup fails or the icon is no bitmap (an adaptive icon).
   */
  public synchronized Bitmap getAppIconBitmap(Context context) {
    PackageManager pm = context.getApplicationContext().getPackageManager();
    ApplicationInfo applicationInfo;
    try {
      applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      Log.d(TAG, "getBitmap: ");
      return null;
    }
    Drawable d = pm.getApplicationIcon(applicationInfo);
    if (!(d instanceof BitmapDrawable)) {
      return null;
    }
    return ((BitmapDrawable) d).getBitmap();
  }

  public int generateRandomId() {
    Random rand = new Random();
    // nextInt(50000) yields 0 to 49999 inclusive, and a new Random is made on each call.
    int randomIntValue = rand.nextInt(50000);
    Log.i(TAG, "randomIntValue:" + randomIntValue);
    return randomIntValue;
  }


}
