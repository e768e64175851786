/*
 * Holds a device's identifiers and emulator flag, reads and writes them as a JSON string, and
 * picks one of them as the guest device id.
 */
package com.garbelix.operations.migrate.bean;

import android.text.TextUtils;

import com.garbelix.operations.migrate.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceIdInfo {
    public static final String TAG = "DeviceIdInfo";
    public boolean isEmulator = false;

    public String uuid;
    public String gaid;
    public String oaid ;

    public DeviceIdInfo() {
    }

    /**
     * Only keys present in the JSON are copied. On a JSONException, the object filled so far is
     * returned instead of null.
     */
    public static DeviceIdInfo fromJson(String json) {
        DeviceIdInfo info = new DeviceIdInfo();
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("is_emulator")) {
                info.isEmulator = jsonObject.getBoolean("is_emulator");
            }
            if (jsonObject.has("uuid")) {
                info.uuid = jsonObject.getString("uuid");
            }
            if (jsonObject.has("gaid")) {
                info.gaid = jsonObject.getString("gaid");
            }
            if (jsonObject.has("oaid")) {
                info.oaid = jsonObject.getString("oaid");
            }
            return info;
        } catch (JSONException e) {
            Log.e(TAG, "", e);
            return info;
        }
    }

    /**
     * Emulators always use uuid. Otherwise gaid is taken if non-empty, then oaid, with uuid as the
     * fallback. Example: not an emulator, gaid empty and oaid "x" gives "x".
     */
    public String toGuestDeviceId() {
        if (isEmulator) {
            return uuid;
        }

        if (!TextUtils.isEmpty(gaid)) {
            return gaid;
        }

        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        }

        return uuid;
    }

    /**
     * Empty ids are left out, so reading the result back gives null for them. Each put has its own
     * try, so one failure does not stop the rest.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("is_emulator", isEmulator);
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }

        if (!TextUtils.isEmpty(uuid)) {
            try {
                jsonObject.put("uuid", uuid);
            } catch (JSONException e) {
                Log.e(TAG, "", e);
            }
        }

        if (!TextUtils.isEmpty(gaid)) {
            try {
                jsonObject.put("gaid", gaid);
            } catch (JSONException e) {
                Log.e(TAG, "", e);
            }
        }

        if (!TextUtils.isEmpty(oaid)) {
            try {
                jsonObject.put("oaid", oaid);
            } catch (JSONException e) {
                Log.e(TAG, "", e);
            }
        }

        return jsonObject.toString();
    }
}
