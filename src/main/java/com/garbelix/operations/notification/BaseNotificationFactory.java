/*
 * Supplies the shared pieces that notification subclasses combine. It finds the app's launch
 * activity class and builds a NotificationCompat.Builder on one channel id from a
 * NotificationConfig. When the config gives no large-icon resource, the builder falls back to the
 * app's own icon. It also draws a random notification id. The channel id, channel name and request
 * code are static, non-final fields, so every subclass and caller shares whatever values they hold
 * at call time. On Android O and later the channel must exist before a notification built here is
 * posted.
 */
package com.garbelix.operations.notification;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.app.NotificationCompat;

import com.garbelix.operations.utils.LogUtils;

import java.util.Random;

public abstract class BaseNotificationFactory {
  public static final String TAG = "BaseNotificationFactory";

  /**
   * The same id must be used when creating the channel and when building, or the notification is
   * posted to a channel that does not exist.
   */
  public static String NOTIFICATION_CHANNEL_ID = "100001";
  public static String NOTIFICATION_CHANNEL_NAME = "TS";
  public static int NOTIFICATION_REQUEST_CODE = 1;

  /**
   * Synchronized on the factory instance. Returns null when the package lookup fails or when the
   * icon is not a BitmapDrawable.
   */
  public synchronized Bitmap getApplicationIconBitmap(Context context) {
    try {
      Context applicationContext =  context.getApplicationContext();
      PackageManager packageManager = applicationContext.getPackageManager();
      ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
      Drawable drawable = packageManager.getApplicationIcon(applicationInfo);
      // 非位图图标（如自适应图标）无法直接取得 Bitmap
      if (!(drawable instanceof BitmapDrawable)) {
        return null;
      }
      BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;// 格式转换
      return bitmapDrawable.getBitmap();
    } catch (PackageManager.NameNotFoundException e) {
      LogUtils.d(TAG, "getBitmap: ");
      return null;
    }
  }
  /**
   * Returns null when the package has no launch intent or the class cannot be loaded.
   */
  public Class<?> getLaunchActivity(Context context) {
    Class<?> launchActivity = null;
    Context applicationContext = context.getApplicationContext();
    String packageName = applicationContext.getPackageName();
    PackageManager packageManager = context.getPackageManager();
    Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
    if (launchIntent == null) {
      return null;
    }
    ComponentName launchComponent = launchIntent.getComponent();
    String launchClassName = launchComponent.getClassName();
    try {
      // On any failure to load the class, the method falls through and returns null, just as it
      // does when there is no launch intent.
      launchActivity = Class.forName(launchClassName);
    } catch (Exception e) {
      LogUtils.e(TAG, "", e);
    }
    return launchActivity;
  }
  public NotificationCompat.Builder notificationBuilder(Application application, PendingIntent pendingIntent, NotificationConfig config) {
    NotificationCompat.Builder builder = new NotificationCompat.Builder(application, NOTIFICATION_CHANNEL_ID)//构造
        .setContentTitle(config.getTitle())
        .setContentText(config.getContent())
        .setWhen(config.getWhen())//设置通知时间
        .setSmallIcon(config.getSmallIcon())//设置小图标
        .setAutoCancel(true)
        .setContentIntent(pendingIntent);
    // Resource ids are positive, so 0 or a negative value means no large icon was configured. The
    // app icon is used instead, and if that yields null no large icon is set.
    if (config.getLargeIcon() > 0) {
      builder.setLargeIcon(BitmapFactory.decodeResource(application.getResources(), config.getLargeIcon()));//设置大图标
    } else {
      Bitmap bitmap = getApplicationIconBitmap(application);
      if (bitmap != null) {
        builder.setLargeIcon(bitmap);
      }
    }
    return builder;
  }

  public int randomIntValue() {
    // Ids fall in the range 0 to 49999, drawn from a new Random on each call.
    int id = new Random().nextInt(50000);
    LogUtils.i(TAG, "randomIntValue:" + id);
    return id;
  }
}
