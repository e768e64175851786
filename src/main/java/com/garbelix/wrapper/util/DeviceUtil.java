package com.garbelix.wrapper.util;

import android.app.ActivityManager;
import android.content.Context;

import com.garbelix.sdk.jarvis.utils.JDeviceUtil;

import java.util.List;

/**
 * Device facts for the garbelix wrapper; those it shares with the telemetry come from JDeviceUtil.
 */
public class DeviceUtil extends JDeviceUtil {
    /**
     * True when this app's process is the one in the foreground.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // No manager or no process list counts as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named after the package counts; other processes of the app never
            // match.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && context.getPackageName().equals(process.processName)) {
                return true;
            }
        }
        return false;
    }
}
