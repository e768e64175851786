/*
 * Persists device identifiers and an emulator flag in a LocalStorage named IGGSDK_deviceUID_file,
 * one key per value, and keeps a second copy of the device UID in a plain file on shared external
 * storage. Setters are synchronized on the instance, and most of them turn null into an empty
 * string before writing. Getters read their key on every call. The deviceUID key is reached
 * through currentDeviceUID, setDeviceUID, getInternallStorageUDID and setDeviceUIDAtInternal,
 * while the external file is handled separately by getExternalStorageUDID and
 * setDeviceUIDAtExternal.
 */
package com.syvitia.wrapper.sdk;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.syvitia.util.LocalStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class IGGDeviceStorage {
    private static final String TAG = "IGGDeviceStorage";
    public static final String storageName = "IGGSDK_deviceUID_file";
    private LocalStorage storage;
    private Context context;

    public IGGDeviceStorage(Context context) {
        // A null context is only logged. Construction continues, and the null is passed to
        // LocalStorage and kept for externalFile.
        if (context == null)
            Log.e(TAG, "context： null");
        storage = new LocalStorage(context, storageName);
        this.context = context;
    }

    public String currentDeviceUID() {
        // Reads the key twice, once for the log line and once for the return value.
        Log.i(TAG, "Read current storage DeviceUID： " + storage.readString("deviceUID"));
        return storage.readString("deviceUID");
    }

    public synchronized void setDeviceUID(String deviceUID) {
        // Null is stored as an empty string, so the key is written on every call.
        if (deviceUID == null)
            deviceUID = "";
        Log.i(TAG, "Storage setDeviceUID： " + deviceUID);
        storage.writeString("deviceUID", deviceUID);
    }


    public String getIncreasedDeviceUID(){
        return storage.readString("IncreasedDeviceUID");
    }
    public synchronized void setIncreasedDeviceUID(String increasedDeviceUID){
        // Unlike the other setters, null leaves the previously stored value unchanged instead of
        // writing an empty string.
        if(increasedDeviceUID == null){
            return;
        }
        storage.writeString("IncreasedDeviceUID",increasedDeviceUID);
    }

    public synchronized void setUUID(String uuid) {
        if (uuid == null)
            uuid = "";
        Log.i(TAG, "Storage uuid： " + uuid);
        storage.writeString("UUID", uuid);
    }

    public String getUUID() {
        return storage.readString("UUID");
    }

    public synchronized void setUDID(String udid) {
        if (udid == null)
            udid = "";
        Log.i(TAG, "Storage UDID： " + udid);
        storage.writeString("UDID", udid);
    }

    public synchronized String getUDID() {
        return storage.readString("UDID");
    }

    public synchronized void setADID(String adid) {
        if (adid == null)
            adid = "";
        Log.i(TAG, "Storage ADID： " + adid);
        storage.writeString("ADID", adid);
    }

    public String getADID() {
        return storage.readString("ADID");
    }


    public synchronized void setEmulatorFlag(boolean isEmulator) {
        Log.i(TAG, "Storage setEmulatorFlag： " + isEmulator);
        storage.writeBoolean("EmulatorFlag", isEmulator);
    }


    public boolean getEmulatorFlag() {
        return storage.readBoolean("EmulatorFlag");
    }

    public String getUIID(){
        return this.storage.readString("UIID");
    }
    public synchronized void setUIID(String uiid){
        if (uiid == null)
            uiid = "";
        Log.i(TAG, "Storage UIID： " + uiid);
        storage.writeString("UIID", uiid);
    }

    /**
     * The device id kept in this storage, as setDeviceUID writes it.
     */
    public String getInternallStorageUDID() {
        return storage.readString("deviceUID");
    }

    public synchronized void setDeviceUIDAtInternal(String deviceUID) {
        // Delegates to setDeviceUID; the monitor is reentrant, so already holding it here does not
        // block.
        setDeviceUID(deviceUID);
    }

    /**
     * The copy on shared storage, <storage>/<package>/IGGSDK_deviceUID_file, which outlives a
     * reinstall; "" when it is missing or cannot be read.
     */
    public String getExternalStorageUDID() {
        File file = externalFile();
        if (!file.exists()) {
            return "";
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length, and only the bytes returned by this single
            // read are decoded as UTF-8. A read of zero bytes, or end of stream, gives an empty
            // string.
            byte[] buffer = new byte[(int) file.length()];
            int read = in.read(buffer);
            return read <= 0 ? "" : new String(buffer, 0, read, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "read external DeviceUID fail", e);
            return "";
        }
    }

    /**
     * Failures (no permission, storage not mounted) are only logged.
     */
    public synchronized void setDeviceUIDAtExternal(String deviceUID) {
        File file = externalFile();
        try {
            // Creates any missing parent directories before opening the file, which is then
            // overwritten; a null UID produces an empty file.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write((deviceUID == null ? "" : deviceUID).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            Log.e(TAG, "write external DeviceUID fail", e);
        }
    }

    private File externalFile() {
        return new File(Environment.getExternalStorageDirectory(), context.getPackageName() + "/" + storageName);
    }
}
