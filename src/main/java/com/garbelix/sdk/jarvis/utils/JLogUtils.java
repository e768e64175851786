package com.garbelix.sdk.jarvis.utils;

import android.util.Log;

/**
 * The telemetry helpers' log, written to logcat under the tag prefix "[Jarvis]".
 */
public class JLogUtils {
    public static final String PREFIX = "[Jarvis]";

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(PREFIX + tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(PREFIX + tag, msg, tr);
    }
}
