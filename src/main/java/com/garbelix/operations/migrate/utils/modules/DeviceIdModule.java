/*
 * Turns stored device-id text into DeviceIdInfo objects and accepts both the older comma-separated
 * key=value text and JSON. createFromData tries the older-format parser first and falls back to
 * DeviceIdInfo.fromJson only when that parser returns null. It also records which path produced
 * the result. onPreInit keeps the context, and the other hooks do nothing.
 */
package com.garbelix.operations.migrate.utils.modules;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.bean.DeviceIdInfo;
import com.garbelix.operations.migrate.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceIdModule implements Module {

    public static final String TAG = "DeviceIdModule";

    public Context context;

    public static class UpdateDeviceIdHelper {

        /**
         * Returns null for text that parses as a JSON object. Any other text is read as the older
         * format and always yields a DeviceIdInfo. Example: "uuid=abc,gaid=xyz" gives uuid "abc"
         * and gaid "xyz", and a key that is absent stays an empty string.
         */
        public static DeviceIdInfo createDeviceIdInfoFromOlderData(String data) {
            boolean isJson = false;

            try {
                new JSONObject(data);
                isJson = true;
            } catch (JSONException e) {
                // not JSON: treat as the older "key=value,key=value" format
            }

            if (!isJson) {

                String[] params = data.split(",");
                String uuid = "";
                String gaid = "";
                for (int i = 0; i < params.length; i++) {
                    String param = params[i];
                    String[] item = param.split("=");
                    // A piece that does not split into exactly two parts is skipped: "uuid=a=b"
                    // splits into three parts. If a key repeats, its last value wins.
                    if (item.length == 2) {
                        String key = item[0];
                        String value = item[1];
                        if ("uuid".equals(key)) {
                            uuid = value;
                        }

                        if ("gaid".equals(key)) {
                            gaid = value;
                        }
                    }
                }

                DeviceIdInfo newFormatDeviceIdInfo = new DeviceIdInfo();
                newFormatDeviceIdInfo.gaid = gaid;
                newFormatDeviceIdInfo.uuid = uuid;

                Log.i(TAG, "createNewFormatDeviceId:" + newFormatDeviceIdInfo.toGuestDeviceId());
                return newFormatDeviceIdInfo;
            } else {
                return null;
            }
        }
    }

    private DeviceIdInfo detectDeviceRegisterId() {

        return null;
    }

    @Override
    public void onPreInit(Context context, Configuration configuration) {
        this.context = context;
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
    }

    /**
     * Returns null for null or empty data. Otherwise the Boolean is true when the older format
     * produced the info, and false when the text was a JSON object and fromJson was used.
     */
    private Pair<DeviceIdInfo, Boolean> createFromData(String data) {

        Pair<DeviceIdInfo, Boolean> ret = null;
        if (!TextUtils.isEmpty(data)) {
            DeviceIdInfo deviceIdInfo = null;

            boolean isFromOlderData = true;
            deviceIdInfo = UpdateDeviceIdHelper.createDeviceIdInfoFromOlderData(data);
            if (deviceIdInfo == null) {
                deviceIdInfo = DeviceIdInfo.fromJson(data);
                isFromOlderData = false;
            }

            ret = new Pair<DeviceIdInfo, Boolean>(deviceIdInfo, isFromOlderData);
        }

        return ret;
    }

}
