/*
 * Chooses the device identifier the SDK registers with and hands it to the data center module
 * during async init. Without a valid session, an emulator gets a fresh uuid-based id. Otherwise
 * getDeviceId restores an id from the internal and external storage copies, or generates one from
 * the advertising id with uuid as fallback, and rebuilds any id whose guest id comes out empty.
 * Restoring reconciles the two copies, prefers the internal one, and rewrites entries in the older
 * comma-separated key=value format as JSON. onPreInit must run first, since the storage is built
 * from the stored context.
 */
package com.syvitia.sdk.utils.modules;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.syvitia.sdk.IGGIdsManager;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.bean.IGGDeviceIdInfo;
import com.syvitia.util.EmulatorDetector;
import com.syvitia.util.LogUtils;
import com.syvitia.wrapper.sdk.IGGDeviceStorage;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceIdModule implements Module {

    private static final String TAG = "DeviceIdModule";

    public static class IGGUpdateDeviceIdHelper {

        /**
         * Returns a filled info only when the text does not parse as JSON; JSON text gives null so
         * the caller uses fromJson instead. For example, "gaid=abc,uuid=xyz" gives gaid "abc" and
         * uuid "xyz". A piece such as "a=b=c" or "uuid=" does not split into exactly two parts and
         * is skipped, a repeated key keeps its last value, and a missing key leaves "".
         */
        public static IGGDeviceIdInfo createDeviceIdInfoFromOlderData(String olderData) {
            //check it is json or not
            boolean isJson = false;
            try {
                new JSONObject(olderData);
                isJson = true;
            } catch (JSONException ignored) {

            }

            if (!isJson) {
                String[] pairs = olderData.split(",");
                String gaid = "", uuid = "";
                for (int i = 0; i < pairs.length; i++) {
                    String[] keyValue = pairs[i].split("=");
                    if (keyValue.length != 2) {
                        continue;
                    }

                    String key = keyValue[0];
                    String value = keyValue[1];
                    if ("uuid".equals(key)) {
                        uuid = value;
                    }
                    if ("gaid".equals(key)) {
                        gaid = value;
                    }
                }
                IGGDeviceIdInfo deviceIdInfo = new IGGDeviceIdInfo();
                deviceIdInfo.gaid = gaid;
                deviceIdInfo.uuid = uuid;
                LogUtils.i(TAG, "createNewFormatDeviceId:" + deviceIdInfo.toGuestDeviceId());
                return deviceIdInfo;
            }

            return null;
        }
    }

    private IGGDeviceStorage deviceStorage = null;
    private Context context;

    @Override
    public void onPreInit(Context context) {
        this.context = context;
    }

    @Override
    public void onAsyncInit() {
        // The storage is created here rather than in onPreInit, and detectDeviceRegisterId below
        // reads and writes through it.
        deviceStorage = new IGGDeviceStorage(context);
        IGGDeviceIdInfo deviceRegisterId = detectDeviceRegisterId();
        ModulesManager.dataCenterModule().setDeviceRegisterId(deviceRegisterId);
        LogUtils.d(TAG, "IGGSDK.sharedInstance().getDeviceRegisterId():" + deviceRegisterId.toJson());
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

    private IGGDeviceIdInfo detectDeviceRegisterId() {
        IGGDeviceIdInfo deviceIdInfo = null;
        // When a session is valid, the emulator check is skipped and the stored or generated id is
        // used as is.
        if (IGGSessionManager.sharedInstance().currentSession() == null
                || !IGGSessionManager.sharedInstance().currentSession().isValid()) {
            LogUtils.i(TAG, "session is invalid");
            // The detector is given one extra package name to consider; the Kapou result is only
            // logged and does not change the choice.
            EmulatorDetector emulatorDetector = EmulatorDetector.with(context).addPackageName("com.bluestacks");
            boolean isEmulator = emulatorDetector.detect();
            boolean isKapou = emulatorDetector.isKapouEmulator();
            LogUtils.i(TAG, "isEmulator:" + isEmulator);
            LogUtils.i(TAG, "isKapouEmulator:" + isKapou);

            // On an emulator, a new info holding the uuid overwrites the stored id with isEmulator
            // set; if getUUID returns null, nothing is stored and null is returned.
            if (isEmulator) {
                LogUtils.i(TAG, "Emulator-uuid as deviceid");
                String uuid = IGGIdsManager.sharedInstance().getUUID();
                if (uuid != null) {
                    deviceIdInfo = new IGGDeviceIdInfo();
                    deviceIdInfo.isEmulator = true;
                    deviceIdInfo.uuid = uuid;
                    deviceStorage.setDeviceUID(deviceIdInfo.toJson());
                    LogUtils.i(TAG, "Emulator-uuid=" + uuid);
                }
            } else {
                LogUtils.i(TAG, "not a emulator");
                deviceIdInfo = getDeviceId();
            }
        } else {
            LogUtils.i(TAG, "session is valid");
            deviceIdInfo = getDeviceId();
        }
        return deviceIdInfo;
    }

    /**
     * Tries the stored copies first and only generates when neither yields an info.
     */
    private IGGDeviceIdInfo getDeviceId() {
        IGGDeviceIdInfo deviceIdInfo = retoreDeviceId();
        if (deviceIdInfo == null) {
            deviceIdInfo = generateDeviceId();
        }

        // A restored info can still yield an empty guest id, for example an older-format string
        // with neither a uuid nor a gaid key, which leaves both fields "". Such an info is
        // replaced and persisted using the same advertising-id-then-uuid rule.
        if (TextUtils.isEmpty(deviceIdInfo.toGuestDeviceId())) {
            LogUtils.e(TAG, "revised data!!!!!");
            deviceIdInfo = new IGGDeviceIdInfo();
            deviceIdInfo.gaid = IGGIdsManager.sharedInstance().getADID();
            if (TextUtils.isEmpty(deviceIdInfo.gaid)) {
                LogUtils.d(TAG, "Using UUID :");
                deviceIdInfo.uuid = IGGIdsManager.sharedInstance().getUUID();
            }
            deviceStorage.setDeviceUID(deviceIdInfo.toJson());
        }
        LogUtils.d(TAG, "getDeviceId:" + deviceIdInfo.toGuestDeviceId());
        return deviceIdInfo;
    }

    /**
     * uuid is filled only when the advertising id is empty. Writing the result at once lets the
     * next start restore it instead of generating a new one.
     */
    private IGGDeviceIdInfo generateDeviceId() {
        LogUtils.d(TAG, "cacheData is null, create a new DeviceIdInfo.");
        IGGDeviceIdInfo deviceIdInfo = new IGGDeviceIdInfo();
        deviceIdInfo.gaid = IGGIdsManager.sharedInstance().getADID();
        if (TextUtils.isEmpty(deviceIdInfo.gaid)) {
            LogUtils.d(TAG, "Using UUID :");
            deviceIdInfo.uuid = IGGIdsManager.sharedInstance().getUUID();
        }
        deviceStorage.setDeviceUID(deviceIdInfo.toJson());
        return deviceIdInfo;
    }

    /**
     * Returns null when both copies are empty or neither parses. A parsable internal copy wins and
     * fills in an external copy that is missing or unreadable. Otherwise the external copy is
     * copied into internal storage. A copy read in the older format is rewritten as JSON in its
     * own location.
     */
    private IGGDeviceIdInfo retoreDeviceId() {
        String external = deviceStorage.getExternalStorageUDID();
        String internal = deviceStorage.getInternallStorageUDID();

        if (TextUtils.isEmpty(external) && TextUtils.isEmpty(internal)) {
            LogUtils.i(TAG, "UDID not exist.");
            return null;
        }

        Pair<IGGDeviceIdInfo, Boolean> internalResult;
        Pair<IGGDeviceIdInfo, Boolean> externalResult;

        internalResult = createFromData(internal);
        externalResult = createFromData(external);

        IGGDeviceIdInfo internalIDI = internalResult == null ? null : internalResult.first;
        IGGDeviceIdInfo externalIDI = externalResult == null ? null : externalResult.first;

        // fromJson may give null, so a non-empty but unreadable copy counts the same as a missing
        // one.
        if (externalIDI == null && internalIDI == null) {
            LogUtils.w(TAG, "UDID data not valid.");
            LogUtils.w(TAG, "External data:" + external);
            LogUtils.w(TAG, "Internal data:" + internal);
            return null;
        }

        if (internalIDI != null) {
            LogUtils.d(TAG, "using Internal data");
            if (externalIDI == null) {
                deviceStorage.setDeviceUIDAtExternal(internalIDI.toJson());
                LogUtils.d(TAG, "External not exist");
            } else {
                LogUtils.d(TAG, "External exist:" + externalIDI.toGuestDeviceId());
            }

            // second is true when the internal text was in the older format; rewriting it as JSON
            // sends the next start down the JSON path.
            if (internalResult.second) {
                LogUtils.d(TAG, "old data handle");
                deviceStorage.setDeviceUIDAtInternal(internalIDI.toJson());
            }

            return internalIDI;
        }

        LogUtils.d(TAG, "using External data");
        deviceStorage.setDeviceUIDAtInternal(externalIDI.toJson());

        if (externalResult.second) {
            LogUtils.d(TAG, "old data handle");
            deviceStorage.setDeviceUIDAtExternal(externalIDI.toJson());
        }

        return externalIDI;
    }

    /**
     * Returns null for empty input. Otherwise second is true when the older-format parser accepted
     * the text, in which case first is never null. For JSON text, first is whatever fromJson
     * returns.
     */
    private Pair<IGGDeviceIdInfo, Boolean> createFromData(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        boolean isOlderData = false;

        IGGDeviceIdInfo deviceIdInfo = IGGUpdateDeviceIdHelper.createDeviceIdInfoFromOlderData(data);

        if (deviceIdInfo != null) {
            isOlderData = true;
        } else {
            deviceIdInfo = IGGDeviceIdInfo.fromJson(data);
        }
        return new Pair<>(deviceIdInfo, isOlderData);
    }
}
