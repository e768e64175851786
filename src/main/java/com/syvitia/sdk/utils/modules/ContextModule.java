/*
 * Keeps the Context passed to onPreInit and exposes device and app details that DeviceUtil reads
 * from it. The Android id, app version name, app version code and display string are cached after
 * the first usable read. Country code, language and network state are read again on every call.
 * Every getter passes the stored context along, so onPreInit must run before any of them.
 */
package com.syvitia.sdk.utils.modules;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.util.DeviceUtil;

import java.util.Locale;

public class ContextModule implements Module {
    private Context context;

    @Override
    public void onPreInit(Context context) {
        this.context = context;
    }

    @Override
    public void onAsyncInit() {

    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onGameIdChange(String oldValue, String newValue) {

    }

    @Override
    public void onIGGIdChange(String oldValue, String newValue) {

    }

    private String androidId = "";

    /**
     * An empty or null result from DeviceUtil is not kept, so a later call asks DeviceUtil again.
     */
    public String getAndroidId() {
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }

        androidId = DeviceUtil.getAndroidId(context);
        return androidId;
    }

    public String getCountryCode() {
        // Locale.US makes the upper-casing ignore the device locale's case rules, so "tr" becomes
        // "TR" even on a Turkish-locale device.
        return DeviceUtil.getCountryCode(context).toUpperCase(Locale.US);
    }

    public String getLanguage() {
        return DeviceUtil.getLanguage(context).toUpperCase(Locale.US);
    }

    private String appVersionName = "";

    public String getAppVersionName() {
        if (!TextUtils.isEmpty(appVersionName)) {
            return appVersionName;
        }
        appVersionName = DeviceUtil.getAppVersionName(context);
        return appVersionName;
    }

    /**
     * -1 means the value has not been read yet. If DeviceUtil itself returns -1, nothing is cached
     * and every call queries it again.
     */
    private int appVersionCode = -1;

    public int getAppVersionCode() {
        if (-1 != appVersionCode) {
            return appVersionCode;
        }

        appVersionCode = DeviceUtil.getAppVersionCode(context);
        return appVersionCode;
    }

    private String deviceDisplay = "";

    public String getDeviceDisplay() {
        if (!TextUtils.isEmpty(deviceDisplay)) {
            return deviceDisplay;
        }

        deviceDisplay = DeviceUtil.getDeviceDisplay(context);
        return deviceDisplay;
    }

    public String getNetworkState() {
        return DeviceUtil.getNetworkState(context);
    }
}
