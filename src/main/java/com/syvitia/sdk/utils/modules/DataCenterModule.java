package com.syvitia.sdk.utils.modules;

import android.content.Context;

import com.syvitia.sdk.bean.IGGDeviceIdInfo;

/**
 * Holds data the modules share at run time: the device register id that DeviceIdModule works out.
 */
public class DataCenterModule implements Module {
    /**
     * Null until set, and null again after onDestroy.
     */
    private IGGDeviceIdInfo deviceRegisterId;

    public void setDeviceRegisterId(IGGDeviceIdInfo deviceRegisterId) {
        this.deviceRegisterId = deviceRegisterId;
    }

    /**
     * Never null: "" until a device id is set or when it has no guest id.
     */
    public String getGuestDeviceId() {
        if (deviceRegisterId == null) {
            return "";
        }
        String id = deviceRegisterId.toGuestDeviceId();
        // toGuestDeviceId may return null; it is mapped to "" so callers need no null check.
        return id == null ? "" : id;
    }

    @Override
    public void onPreInit(Context context) {
    }

    @Override
    public void onAsyncInit() {
    }

    @Override
    public void onInitFinish() {
    }

    @Override
    public void onDestroy() {
        // After this, getGuestDeviceId returns "" until a new id is set.
        deviceRegisterId = null;
    }

    @Override
    public void onGameIdChange(String oldValue, String newValue) {
    }

    @Override
    public void onIGGIdChange(String oldValue, String newValue) {
    }
}
