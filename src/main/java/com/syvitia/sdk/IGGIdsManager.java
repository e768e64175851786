/*
 * Supplies three device identifiers: a UIID persisted in IGGDeviceStorage, an advertising id read
 * from the device, and a UUID generated per process on demand. onPreInit must run first to store
 * the context. onAsyncInit then opens storage, loads or creates the UIID and fetches the
 * advertising id. Before onAsyncInit, or after onDestroy, getUIID and getADID log an error and
 * return an empty string.
 */
package com.syvitia.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.syvitia.sdk.utils.modules.Module;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LogUtils;
import com.syvitia.wrapper.sdk.IGGDeviceStorage;

import java.util.UUID;

public class IGGIdsManager implements Module {
    private static final String TAG = "IGGIdsManager";
    private static IGGIdsManager sInstance;
    /**
     * onAsyncInit sets this to true before computing the ids and onDestroy sets it back to false.
     * It gates getUIID and getADID.
     */
    private boolean hasInited = false;
    private Context context;
    private String UIIDstr;
    private String ADIDstr;
    private String UUIDstr;
    private IGGDeviceStorage deviceStorage;

    private IGGIdsManager() {

    }

    public static synchronized IGGIdsManager sharedInstance() {
        if (sInstance == null) {
            sInstance = new IGGIdsManager();
        }
        return sInstance;
    }

    @Override
    public void onPreInit(Context context) {
        this.context = context;
    }

    @Override
    public void onAsyncInit() {
        deviceStorage = new IGGDeviceStorage(context);
        hasInited = true;
        UIIDstr = createUIID();
        LogUtils.d(TAG, "UIID:" + UIIDstr);
        // The result is null when no advertising info is available. getADID then returns null
        // rather than the empty string used before init.
        ADIDstr = createADID();
        LogUtils.d(TAG, "ADID:" + ADIDstr);
    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {

    }

    @Override
    public void onIGGIdChange(String oldIGGId, String iggId) {

    }

    @Override
    public void onDestroy() {
        deviceStorage = null;
        UIIDstr = "";
        ADIDstr = "";
        UUIDstr = "";
        hasInited = false;
    }

    public String getADID() {
        if (!hasInited) {
            LogUtils.e(TAG, "", new RuntimeException("Please init IdsManager"));
            return "";
        }
        return ADIDstr;
    }

    public String getUUID() {
        // Neither gated by hasInited nor persisted. The first call in a process, or the first
        // after onDestroy empties it, produces a new random value.
        if (TextUtils.isEmpty(UUIDstr)) {
            UUIDstr = createUUID();
        }
        return UUIDstr;
    }

    public String getUIID() {
        if (!hasInited) {
            LogUtils.e(TAG, "", new RuntimeException("Please init IdsManager"));
            return "";
        }
        return UIIDstr;
    }

    /**
     * Reuses the stored id when one exists, so the UIID stays the same across launches. Otherwise
     * it saves a fresh random UUID. It needs deviceStorage, which only onAsyncInit creates.
     */
    public String createUIID() {
        String newId = deviceStorage.getUIID();
        if (!TextUtils.isEmpty(newId)) {
            LogUtils.d(TAG, "create UIID(IGGDeviceStorage):" + newId);
            return newId;
        }
        newId = UUID.randomUUID().toString();
        deviceStorage.setUIID(newId);
        return newId;
    }

    private String createUUID() {
        String uuid = UUID.randomUUID().toString();
        LogUtils.d(TAG, "createUUID:" + uuid);
        return uuid;
    }

    private String createADID() {
        AdvertisingIdClient.Info info = DeviceUtil.getAdvertisingIdInfo(context);
        if (info != null) {
            return info.getId();
        }
        return null;
    }

}
