/*
 * Hands the application to OperationsSDKApplication at start, runs the class loading and
 * native-library logging in fix(), and from API 21 on counts the app's started activities. The
 * counter goes up on each activity start and down on each stop. Every change is copied to the
 * SDKActivityStatistics singleton, which SDKBackgroundUtil reads to judge foreground state. Below
 * API 21 no callbacks are registered, so the counter stays at zero and foreground checks take
 * another path.
 */
package com.garbelix.wrapper.util.backgroundcheck;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.garbelix.operations.OperationsSDKApplication;

import java.io.File;

public class GPCBaseApplication extends MultiDexApplication {

    private static final String TAG = "GPCBaseApplication";

    /**
     * Number of activities between onStart and onStop, for example A started (1), B started (2), A
     * stopped (1), so the app still counts as visible.
     */
    private int appCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        OperationsSDKApplication.onApplicationCreate(this);
        fix();
        // Below this level no counting happens, and SDKBackgroundUtil asks DeviceUtil instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // Starts and stops are counted rather than resumes and pauses, so a paused but
                    // still visible activity keeps the count above zero.
                    appCount ++;
                    SDKActivityStatistics.sharedInstance().setCount(appCount);
                    Log.d(TAG, "onActivityStarted:" +appCount);
                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {
                    Log.d(TAG, "onActivityPaused:" +appCount);
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    appCount --;
                    // The singleton gets the new value after every change, so its reads always
                    // match this field.
                    SDKActivityStatistics.sharedInstance().setCount(appCount);
                    Log.d(TAG, "onActivityStopped:" +appCount);
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }
    }

    // Preloads AsyncTask classes and logs the native library directory contents
    private void fix() {
        try {
            // Class.forName also runs the class's static initialisation, here during application
            // start. A failure is only printed and does not stop the start.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            Class.forName("com.garbelix.wrapper.util.AsyncTask");
        } catch (Throwable e) {
            e.printStackTrace();
        }


        // Stays null if the package lookup fails, so the final log then shows null.
        String soPath = null;
        try {
            PackageManager pm = getPackageManager();
            String name = getPackageName();
            PackageInfo info = pm.getPackageInfo(name, 0);
            soPath = info.applicationInfo.nativeLibraryDir;
            File soPathDir = new File(soPath);
            if (soPathDir.isDirectory()) {
                File[] files = soPathDir.listFiles();
                for (File file : files) {
                    Log.d(TAG, "so:" + file);
                }
            }
        } catch (Exception pe) {
            // Also a package without a native library directory (or an unreadable one): the
            // listing is only logged, so the start goes on.
            pe.printStackTrace();
        }

        Log.d(TAG, "soPath:" + soPath);
    }

    public int getAppCount() {
        return appCount;
    }

    /**
     * Replaces the counter without passing it to SDKActivityStatistics; the singleton picks it up
     * only at the next activity start or stop.
     */
    public void setAppCount(int value) {
        appCount = value;
    }


}
