package com.syvitia.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Device and app facts read from the Android framework, plus the conversions between timestamps
 * and the "yyyy-MM-dd HH:mm:ss" text that the session keeps.
 */
public class DeviceUtil {
    private static final String TAG = "DeviceUtil";
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Blocks on Google Play services, so it must run off the main thread. Null when Play services
     * are missing or the lookup fails.
     */
    public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Throwable e) {
            LogUtils.w(TAG, "advertising id unavailable", e);
            return null;
        }
    }

    /**
     * A millisecond timestamp as UTC text, e.g. "0" gives "1970-01-01 00:00:00"; "" when the text
     * is not a number.
     */
    public static String timestampToUTC(String timestamp) {
        try {
            // A new format on each call, because SimpleDateFormat is not thread-safe; Locale.US
            // keeps ASCII digits in any device locale.
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // trim() allows surrounding spaces. A null timestamp throws inside the try, so it also
            // gives "".
            return format.format(new Date(Long.parseLong(timestamp.trim())));
        } catch (Exception e) {
            LogUtils.e(TAG, "timestampToUTC:" + timestamp, e);
            return "";
        }
    }

    /**
     * The advertising id, or "" when it can't be had (see getAdvertisingIdInfo).
     */
    public static String getAdvertisingId(Context context) {
        AdvertisingIdClient.Info info = getAdvertisingIdInfo(context);
        // A null id maps to "" as well.
        return info == null || info.getId() == null ? "" : info.getId();
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * True while the game has a task (it was started and not closed); false after its process was
     * killed and only a service brought it up again.
     */
    public static boolean isAPPRun(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager counts as not running.
        return manager != null && !manager.getAppTasks().isEmpty();
    }

    public static String getDeviceSerial() {
        return Build.SERIAL;
    }

    /**
     * The device time zone's raw offset in whole hours (daylight saving ignored), e.g. 8 for
     * Asia/Shanghai.
     */
    public static int getTimeZoneOffset() {
        // Integer division truncates toward zero, so half-hour zones lose the half: +5:30 gives 5
        // and -3:30 gives -3.
        return TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000);
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * -1 when the package info cannot be read.
     */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? -1 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 asks for no optional fields; any failure is logged and read as no package
            // info.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            return null;
        }
    }

    public static String getAndroidId(Context context) {
        // ANDROID_ID can be null; it maps to "".
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getCountryCode(Context context) {
        return locale(context).getCountry();
    }

    public static String getLanguage(Context context) {
        return locale(context).getLanguage();
    }

    private static Locale locale(Context context) {
        // The first locale in the configuration's list is the user's first preference.
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * Screen size in pixels as "width*height".
     */
    public static String getDeviceDisplay(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Follows the current orientation, so the width and height swap when the screen rotates.
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    /**
     * "WIFI", "MOBILE", another transport's type name ("OTHER" when it has none), or "NONE" when
     * there is no connection.
     */
    public static String getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // There is no active network info when nothing is connected. A network that exists but
        // isn't connected also gives NONE.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            default:
                // Locale.US keeps the upper-casing independent of the device locale, so a Turkish
                // locale can't turn "i" into a dotted capital.
                return info.getTypeName() == null ? "OTHER" : info.getTypeName().toUpperCase(Locale.US);
        }
    }
}
