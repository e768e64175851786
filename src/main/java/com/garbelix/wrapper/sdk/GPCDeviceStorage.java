/*
 * Persists device identifiers (device UID, increased device UID, UUID, UDID, ADID, UIID) and an
 * emulator flag as key/value entries in one LocalStorage named by storageName. Setters are
 * synchronized, so concurrent writes through one instance run one at a time, while most getters
 * read without taking the lock. String setters turn null into an empty string before writing,
 * except setIncreasedDeviceUID, which skips the write and keeps the stored value.
 */
package com.garbelix.wrapper.sdk;

import android.content.Context;
import android.util.Log;

import com.syvitia.util.LocalStorage;

public class GPCDeviceStorage {
    private static final String TAG = "GPCDeviceStorage";
    private LocalStorage storage;
    public static final String storageName = "IGGSDK_deviceUID_file";

    public GPCDeviceStorage(Context context) {
        // A null context is only logged; construction still goes on and hands null to
        // LocalStorage.
        if (context == null) {
            Log.e(TAG, "context： null");
        }
        storage = new LocalStorage(context, storageName);
    }

    public String currentDeviceUID() {
        // The stored value is read once for the log line and again for the return.
        Log.i(TAG, "Read current storage DeviceUID： " + storage.readString("deviceUID"));
        return storage.readString("deviceUID");
    }

    public synchronized void setDeviceUID(String deviceUID) {
        if (deviceUID == null) {
            deviceUID = "";
        }
        Log.i(TAG, "Storage setDeviceUID： " + deviceUID);
        storage.writeString("deviceUID", deviceUID);
    }

    public String getIncreasedDeviceUID(){
        return storage.readString("IncreasedDeviceUID");
    }

    public synchronized void setIncreasedDeviceUID(String increasedDeviceUID) {
        // Unlike the other string setters, null leaves the previous value in place instead of
        // overwriting it with an empty string.
        if (increasedDeviceUID == null) {
            return;
        }
        storage.writeString("IncreasedDeviceUID", increasedDeviceUID);
    }

    public synchronized void setUUID(String uuid){
        if (uuid == null) {
            uuid = "";
        }
        Log.i(TAG, "Storage uuid： " + uuid);
        storage.writeString("UUID", uuid);
    }

    public String getUUID(){
        return storage.readString("UUID");
    }

    public synchronized void setUDID(String udid){
        if (udid == null) {
            udid = "";
        }
        Log.i(TAG, "Storage UDID： " + udid);
        storage.writeString("UDID", udid);
    }
    /**
     * The only getter that locks, so it waits while a setter on this instance holds the monitor.
     */
    public synchronized String getUDID(){
        return storage.readString("UDID");
    }

    public synchronized void setADID(String adid){
        if (adid == null) {
            adid = "";
        }
        Log.i(TAG, "Storage ADID： " + adid);
        storage.writeString("ADID", adid);
    }

    public String getADID(){
        return storage.readString("ADID");
    }

    public synchronized void setEmulatorFlag(boolean emulatorFlag){
        Log.i(TAG, "Storage setEmulatorFlag： " + emulatorFlag);
        storage.writeBoolean("EmulatorFlag", emulatorFlag);
    }

    public boolean getEmulatorFlag(){
        return storage.readBoolean("EmulatorFlag");
    }

    public String getUIID(){
        return storage.readString("UIID");
    }

    public synchronized void setUIID(String uiid){
        if (uiid == null) {
            uiid = "";
        }
        Log.i(TAG, "Storage UIID： " + uiid);
        storage.writeString("UIID", uiid);
    }
}
