/*
 * Static getters that give callers the app's version name, version code and package name, each
 * taking the application context from Unity's current activity and handing it to DeviceUtil.
 */
package com.syvitia.wrapper.unity;

import com.syvitia.util.DeviceUtil;
import com.unity3d.player.UnityPlayer;

public class AppInfoHelper {
    public static String getAppVersionName() {
        return DeviceUtil.getAppVersionName(UnityPlayer.currentActivity.getApplicationContext());
    }

    public static int getAppVersionCode() {
        return DeviceUtil.getAppVersionCode(UnityPlayer.currentActivity.getApplicationContext());
    }

    public static String getPackageName() {
        return DeviceUtil.getAppPackageName(UnityPlayer.currentActivity.getApplicationContext());
    }
}
