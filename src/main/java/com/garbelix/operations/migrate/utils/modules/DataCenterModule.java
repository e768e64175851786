/*
 * Keeps an in-memory key/value store on each instance and a process-wide static session id.
 * Callers reach the store through ModulesManager.dataCenterModule(), and the device-register id is
 * one typed entry stored under a fixed key. Changing the session id is passed to every registered
 * module through ModulesManager.onSessionIdChange.
 */
package com.garbelix.operations.migrate.utils.modules;

import android.content.Context;

import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.bean.DeviceIdInfo;
import com.garbelix.operations.migrate.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class DataCenterModule implements Module {

    private static final String KEY_DEVICE_REGISTER_ID = "DeviceRegisterId";
    public static final String TAG = "DataCenterModule";

    public Map<String, Object> dataMap = new HashMap<>();

    /**
     * Static, so it survives onDestroy and every instance shares it.
     */
    public static String sessionId;

    public static String getSessionId() {
        return sessionId;
    }

    public static void setSessionId(String sessionId) {

        if (sessionId == null) {
            Log.w(TAG, "sessionId is null. Please check it.");
            return;
        }
        // An equal id returns early, so modules are notified only on a real change. The first
        // non-null id is broadcast with oldValue null.
        if (sessionId.equals(DataCenterModule.sessionId)){
            Log.d(TAG, "sessionId is same.Ignore.");
            return;
        }

        String oldValue = DataCenterModule.sessionId;
        DataCenterModule.sessionId = sessionId;
        // Not being inited only logs an error. The new id is still stored and broadcast.
        if (!ModulesManager.isInited()) {
            Log.e(TAG, "SDK not Inited!!");
        }
        ModulesManager.onSessionIdChange(oldValue, DataCenterModule.sessionId);
    }

    /**
     * A missing key returns null. T is erased, so the cast here is unchecked, and a type mismatch
     * shows up at the caller's assignment.
     */
    public <T> T get(String key) {
        if (!dataMap.containsKey(key)) {
            return null;
        }

        T result = null;
        try {
            result = (T) dataMap.get(key);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return result;
    }

    public DeviceIdInfo getDeviceRegisterId() {
        return get(KEY_DEVICE_REGISTER_ID);
    }

    /**
     * Never returns null. Both a missing DeviceIdInfo and a null guest id give an empty string.
     */
    public String getGuestDeviceId() {
        DeviceIdInfo deviceIdInfo = get(KEY_DEVICE_REGISTER_ID);
        if (deviceIdInfo == null) {
            return "";
        }
        String ret = deviceIdInfo.toGuestDeviceId();
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    @Override
    public void onPreInit(Context context, Configuration configuration) {

    }

    @Override
    public void onAsyncInit() {

    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onGameIdChange(String oldValue, String newValue) {

    }

    @Override
    public void onIGXIdChange(String oldValue, String newValue) {

    }

    @Override
    public void onSessionIdChange(String oldValue, String newValue) {

    }

    @Override
    public void onDestroy() {
        // A fresh map is assigned after clearing, so any map reference taken earlier is left empty
        // rather than shared with later puts.
        dataMap.clear();
        dataMap = new HashMap<>();
    }

    public <T> void put(String key, T data) {
        // data.toString() is called for the log line, so data must be non-null.
        Log.d(TAG, "put key:" + key + ", data: " + data.toString());
        dataMap.put(key, data);
    }

    public void setDeviceRegisterId(DeviceIdInfo deviceRegisterId) {
        put(KEY_DEVICE_REGISTER_ID, deviceRegisterId);
    }
}
