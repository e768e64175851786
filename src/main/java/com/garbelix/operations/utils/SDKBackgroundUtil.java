package com.garbelix.operations.utils;

import android.content.Context;

/**
 * Foreground check of the operations SDK: OperationsSDKApplication counts the started activities
 * and hands the count in here.
 */
public class SDKBackgroundUtil {
    private static int count = 0;

    /**
     * Written by OperationsSDKApplication; synchronized, so readers on other threads see the
     * latest count.
     */
    public static synchronized void setCount(int value) {
        count = value;
    }

    /**
     * True while at least one activity of the app is started.
     */
    public static synchronized boolean isAppInForeground(Context context) {
        // context is not read; the answer rests only on the count handed in.
        return count > 0;
    }
}
