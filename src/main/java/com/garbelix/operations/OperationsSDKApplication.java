/*
 * Sets up the SDK from the host app's Application. onApplicationCreate stores the Application in a
 * static field and counts started activities. It then reads a system property to decide on debug
 * logging, registers a non-exported receiver for configuration sync broadcasts, and creates the
 * shared OperationsSDK instance. The receiver parses a JSON payload and passes its fields to sync,
 * which wraps them in a GPCSyncConfigration for RunningTimeConfiguration. readFlag and
 * registerBroadcastReceiver both read sApplication, so they depend on onApplicationCreate having
 * set it first.
 */
package com.garbelix.operations;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.garbelix.operations.base.RunningTimeConfiguration;
import com.garbelix.operations.helper.GPCSyncConfigration;
import com.garbelix.operations.utils.LogUtils;
import com.garbelix.operations.utils.SDKBackgroundUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class OperationsSDKApplication {
    public static final String TAG = "OPSSDKApplication";
    /**
     * Number of activities that are started and not yet stopped. For example, opening a second
     * activity raises it to 2, and stopping the first brings it back to 1. Each change is passed
     * on to SDKBackgroundUtil.setCount.
     */
    public static int appCount = 0;
    public static Application sApplication;

    public static void onApplicationCreate(Application application) {
        // Must be assigned before readFlag and registerBroadcastReceiver run below, since both use
        // sApplication.
        OperationsSDKApplication.sApplication = application;
        LogUtils.d(TAG, "onApplicationCreate");
        // The callbacks are registered only on API 21 and above; on older versions appCount stays
        // at 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    LogUtils.d(TAG,"onActivityPaused:" + appCount + ",activity:" + activity.getLocalClassName());
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityResumed(final Activity activity) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    appCount++;
                    SDKBackgroundUtil.setCount(appCount);
                    LogUtils.d(TAG,"onActivityStarted:" + appCount+ ",activity:" + activity.getLocalClassName());
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    appCount--;
                    SDKBackgroundUtil.setCount(appCount);
                    LogUtils.d(TAG,"onActivityStopped:" + appCount+ ",activity:" + activity.getLocalClassName());
                }
            });
        }
        // The debug flag is read first, so any debug setting is already in place before the
        // receiver and the SDK instance are created.
        readFlag();
        registerBroadcastReceiver();
        OperationsSDK.sharedInstance();
    }

    public static void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE");
        // API 33 and above take the export flag through the platform call; older versions go
        // through ContextCompat with the same not-exported flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            sApplication.registerReceiver(new GPCSDK_SYNCHRONIZE(), intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(sApplication, new GPCSDK_SYNCHRONIZE(), intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Asks PackageManager for this app's own package info and returns its package name, or an
     * empty string if any exception is thrown.
     */
    public static String getAppPackageName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception", e);
            return "";
        }
    }

    /**
     * Runs the getprop shell command and returns the first line it prints, or null on IOException;
     * the reader is closed again in finally.
     */
    public static String getSystemProperty(String propertyName) {
        BufferedReader reader = null;
        try {
            java.lang.Process process = Runtime.getRuntime().exec("getprop " + propertyName);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            // readLine returns null if the command printed nothing.
            String ret = reader.readLine();
            reader.close();
            return ret;
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static final String LOGCAT_PROPERTY ="log.tag.opssdk.logcat";

    /**
     * Debug mode is turned on only when the property exactly equals this app's package name. If
     * the property is empty or names another package, the setting is left unchanged.
     */
    public static void readFlag() {
        try {
            String value = getSystemProperty(LOGCAT_PROPERTY);
            if (!TextUtils.isEmpty(value)) {
                String packageName = getAppPackageName(sApplication);
                if (value != null && value.equals(packageName)) {
                    LogUtils.setDebugModel(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles sync broadcasts whose "data" extra carries a JSON object; payloads are rejected
     * unless their version matches CURRENT_VERSION.
     */
    public static class GPCSDK_SYNCHRONIZE extends BroadcastReceiver {
        public static final String CURRENT_VERSION = "1";

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.i(TAG, "rec GPCSDK_SYNCHRONIZE");
            String data = intent.getStringExtra("data");
            LogUtils.d(TAG, "GPCSDK_SYNCHRONIZE:" + data);
            try {
                // Malformed JSON throws here and is caught below, so nothing is synced.
                JSONObject json = new JSONObject(data);
                // A missing or null "v" counts as the current version. For example, {"v":"2"} is
                // logged and dropped, while {} goes on to sync.
                String v = !json.isNull("v") ? json.getString("v") : CURRENT_VERSION;
                if (!CURRENT_VERSION.equals(v)) {
                    LogUtils.i(TAG, "rec version:" + v);
                    return;
                }
                // Each absent or null field falls back to 0 or an empty string, so sync never
                // receives a null metaConfig.
                long serverTimestamp = 0;
                if (!json.isNull("serverTimestamp")) {
                    serverTimestamp = json.getLong("serverTimestamp");
                }

                long underDeviceStandbyTime = 0;
                if (!json.isNull("underDeviceStandbyTime")) {
                    underDeviceStandbyTime = json.getLong("underDeviceStandbyTime");
                }
                String metaConfig = "";
                if (!json.isNull("metaConfig")) {
                    metaConfig = json.getString("metaConfig");
                }

                sync(serverTimestamp, underDeviceStandbyTime, metaConfig);

            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }
    }

    /**
     * Builds a new configuration object on each call and hands it to the RunningTimeConfiguration
     * singleton.
     */
    public static void sync(long serverTimestamp, long underDeviceStandbyTime, String metaConfig) {
        LogUtils.i(TAG, "sync");

        GPCSyncConfigration configration = new GPCSyncConfigration();
        configration.setServerTimestamp(serverTimestamp);
        configration.setUnderDeviceStandbyTime(underDeviceStandbyTime);
        configration.setMetaConfig(metaConfig);
        RunningTimeConfiguration.getInstance().syncConfigration(configration);
    }
}
