/*
 * Sends each telemetry log call both to logcat, with its tag prefixed by "[Jarvis]", and to every
 * adapter added through addLogAdapter. The d, w and e methods write to android.util.Log first and
 * then pass the same prefixed tag, message, level and throwable on through toAdapters. An adapter
 * added later only sees calls made after it was added.
 */
package com.garbelix.sdk.jarvis.utils;

import android.util.Log;

import com.garbelix.sdk.jarvis.utils.log.adapter.JLogbackAdapter;
import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The telemetry helpers' log, written to logcat under the tag prefix "[Jarvis]" and handed to each
 * log adapter added (LogHelper adds a file log).
 */
public class JLogUtils {
    public static final String PREFIX = "[Jarvis]";

    /**
     * A copy-on-write list lets toAdapters iterate while another thread adds an adapter, without a
     * ConcurrentModificationException.
     */
    private static final List<JLogbackAdapter> ADAPTERS = new CopyOnWriteArrayList<>();

    public static void addLogAdapter(JLogbackAdapter adapter) {
        ADAPTERS.add(adapter);
    }

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
        toAdapters(tag, msg, Log.DEBUG, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(PREFIX + tag, msg, tr);
        toAdapters(tag, msg, Log.DEBUG, tr);
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
        toAdapters(tag, msg, Log.WARN, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(PREFIX + tag, msg, tr);
        toAdapters(tag, msg, Log.ERROR, tr);
    }

    private static void toAdapters(String tag, String msg, int level, Throwable tr) {
        for (JLogbackAdapter adapter : ADAPTERS) {
            // Each adapter gets its own JLogEntity, so each entity takes its own timestamp when it
            // is built.
            adapter.log(new JLogEntity(PREFIX + tag, msg, level, tr));
        }
    }
}
