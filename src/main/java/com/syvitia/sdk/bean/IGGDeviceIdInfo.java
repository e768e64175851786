package com.syvitia.sdk.bean;

import android.text.TextUtils;

import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ids a guest device id is made from, stored as JSON {is_emulator, uuid, gaid}.
 */
public class IGGDeviceIdInfo {
    private static final String TAG = "IGGDeviceIdInfo";
    public boolean isEmulator = false;
    public String uuid;
    public String gaid;

    /**
     * Unparsable text gives an empty info, whose guest id is null.
     */
    public static IGGDeviceIdInfo fromJson(String json) {
        IGGDeviceIdInfo info = new IGGDeviceIdInfo();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing flag reads as a real device, not an emulator.
            info.isEmulator = jsonObject.optBoolean("is_emulator", false);
            // has() keeps a missing id null. optString would give an empty string instead, and
            // toGuestDeviceId returns uuid as it is.
            info.uuid = jsonObject.has("uuid") ? jsonObject.getString("uuid") : null;
            info.gaid = jsonObject.has("gaid") ? jsonObject.getString("gaid") : null;
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return info;
    }

    /**
     * An emulator is known by its UUID; a device by its advertising id, else its UUID.
     */
    public String toGuestDeviceId() {
        if (isEmulator) {
            return uuid;
        }
        // An empty advertising id counts as missing, so the UUID is used instead.
        if (!TextUtils.isEmpty(gaid)) {
            return gaid;
        }
        return uuid;
    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("is_emulator", isEmulator);
            // Empty ids are left out, so fromJson reads them back as null.
            if (!TextUtils.isEmpty(uuid)) {
                jsonObject.put("uuid", uuid);
            }
            if (!TextUtils.isEmpty(gaid)) {
                jsonObject.put("gaid", gaid);
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return jsonObject.toString();
    }
}
