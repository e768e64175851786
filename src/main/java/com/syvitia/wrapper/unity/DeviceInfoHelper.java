/*
 * Static getters that report device, OS, network, locale and time-zone details as plain strings or
 * ints. Some read android.os.Build constants or a system property directly, and the rest go
 * through the application context of Unity's current activity.
 */
package com.syvitia.wrapper.unity;

import android.os.Build;

import com.syvitia.util.DeviceUtil;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class DeviceInfoHelper {
    public static String getADID() {
        return DeviceUtil.getAdvertisingId(UnityPlayer.currentActivity.getApplicationContext());
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceDisplay() {
        return DeviceUtil.getDeviceDisplay(UnityPlayer.currentActivity.getApplicationContext());
    }

    public static String getOsVersionName() {
        return Build.VERSION.RELEASE;
    }

    public static int getOsVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getNetworkState() {
        return DeviceUtil.getNetworkState(UnityPlayer.currentActivity.getApplicationContext());
    }

    public static int getTimeZoneOffset() {
        // The raw offset leaves out daylight saving, and integer division truncates toward zero,
        // so UTC+5:30 (19,800,000 ms) gives 5 and UTC-3:30 gives -3.
        return Calendar.getInstance().getTimeZone().getRawOffset() / (1000 * 60 * 60);
    }

    public static String getLanguage() {
        return UnityPlayer.currentActivity.getApplicationContext().getResources().getConfiguration().locale.getLanguage();
    }

    public static String getHttpUserAgent() {
        // Reads the JVM's http.agent system property, which is null when that property is unset.
        return System.getProperty("http.agent");
    }
}
