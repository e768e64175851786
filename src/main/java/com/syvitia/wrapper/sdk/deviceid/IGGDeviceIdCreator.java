/*
 * Produces a persistent device id (udid) and keeps it in two copies: IGGDeviceStorage and a file
 * in the app's folder on external storage. Whichever copy exists restores the other. When neither
 * exists, a new id is chosen in this order: a UUID if forced, else the advertising id, else the
 * OAID when supported, else a UUID. The advertising id and the UUID are cached the same two ways.
 * The OAID arrives through the OnSupport callback, which passes it to getOAID through a one-slot
 * blocking queue polled for up to one second; the wait time is stored in a LocalStorage file.
 */
package com.syvitia.wrapper.sdk.deviceid;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.syvitia.wrapper.sdk.IGGDeviceStorage;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LocalStorage;
import com.garbelix.operations.utils.PermissionsChecker;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class IGGDeviceIdCreator implements IIdentifierListener {

    private static final String TAG = "IGGDeviceIdCreator";
    private Context context;
    private IGGDeviceStorage deviceStorage;
    private static final String FILE_CACHE_ADID_NAME = "/adid.info";
    private static final String FILE_CACHE_UDID_NAME = "/udid.info";
    private static final String FILE_CACHE_UUID_NAME = "/gameinfo.properties";

    private BlockingQueue<String> blockingQueue;
    /**
     * Volatile because OnSupport may run on another thread. OnSupport enqueues a value only while
     * this is true.
     */
    private volatile boolean await = false;
    private LocalStorage localStorage;
    private static final String LOCAL_STORAGE_FILE = "storage_oaid_file";
    /**
     * The key for the milliseconds getOAID spent waiting. It holds 0 when SDK init reports an
     * error code or the API level is below 21.
     */
    private static final String OAID_SPEND_TIME = "oaid_spend_time";

    public IGGDeviceIdCreator() {
        // Requires UnityPlayer.currentActivity to be set; only the application context is kept.
        context = UnityPlayer.currentActivity.getApplicationContext();
        deviceStorage = new IGGDeviceStorage(context);
        // Capacity 1, so only a single OAID answer can wait in the queue at a time.
        blockingQueue = new LinkedBlockingDeque<>(1);
        localStorage = new LocalStorage(context, LOCAL_STORAGE_FILE);
    }

    /**
     * gen device id
     *
     * @param isForceUseUUID if true, use uuid to gen udid
     * @param isSupportOaid  if true, use oaid to gen udid
     * @return udid
     */
    public String create(boolean isForceUseUUID, boolean isSupportOaid) {
        Log.i(TAG, "isForceUseUUID:" + isForceUseUUID);
        Log.i(TAG, "isSupportOaid:" + isSupportOaid);

        return getUDID(isForceUseUUID, isSupportOaid);
    }

    /**
     * gen udid
     * if external udid or internal udid exist, use the old udid
     * if not exist, gen udid by isForceUseUUID switch, default is Advertising id,
     * if Advertising id is empty, use OAID when supported, then UUID
     *
     * @param isForceUseUUID if true, force use uuid
     * @return udid
     */
    private String getUDID(boolean isForceUseUUID, boolean isSupportOaid) {
        String externalUDID = getUDIDFromExternal();
        String internalUDID = deviceStorage.getUDID();

        String udid = "";
        //external and internal device udid is empty, create it
        if (TextUtils.isEmpty(externalUDID) && TextUtils.isEmpty(internalUDID)) {
            if (isForceUseUUID) {
                udid = getUUID();
            } else {
                String adid = getADID();
                if (TextUtils.isEmpty(adid)) {
                    if (isSupportOaid) {
                        String oaid = getOAID();
                        if (TextUtils.isEmpty(oaid)) {
                            Log.i(TAG, "ADID empty.");
                            udid = getUUID();
                        } else {
                            udid = oaid;
                        }
                    } else {
                        udid = getUUID();
                    }
                } else {
                    udid = adid;
                }
            }
            if (!TextUtils.isEmpty(udid)) {
                deviceStorage.setUDID(udid);
                saveUDIDToExternal(udid);
            }
        }
        // external udid empty, but internal is exist
        else if (!TextUtils.isEmpty(internalUDID) && TextUtils.isEmpty(externalUDID)) {
            udid = internalUDID;
            saveUDIDToExternal(internalUDID);
        }
        // internal udid empty, but external is exist
        else if (TextUtils.isEmpty(internalUDID) && !TextUtils.isEmpty(externalUDID)) {
            udid = externalUDID;
            deviceStorage.setUDID(externalUDID);
        } else {
            udid = internalUDID;
        }

        Log.i(TAG, "return udid:" + udid);

        return udid;

    }


    private String getOAID() {
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                // Probing for the class lets builds without the OAID library run. A
                // ClassNotFoundException ends with an empty result and no time recorded.
                Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
                long start = System.currentTimeMillis();
                // Set before init so an answer delivered during or right after InitSdk is
                // enqueued.
                await = true;
                // Registers this object as the listener, so the OAID comes back through OnSupport.
                int _errCode = MdidSdkHelper.InitSdk(context, false, IGGDeviceIdCreator.this);
                // init error codes of the oaid sdk
                if (_errCode == 1008611
                        || _errCode == 1008612
                        || _errCode == 1008613
                        || _errCode == 1008615) {
                    Log.e(TAG, "init oaid sdk error:" + _errCode);
                    localStorage.writeLong(OAID_SPEND_TIME, 0);
                } else {
                    try {
                        // Waits at most one second. On timeout poll returns null, which the
                        // caller's isEmpty test treats as no OAID, and the elapsed time (about
                        // 1000 ms) is still recorded.
                        String result = blockingQueue.poll(1, TimeUnit.SECONDS);
                        Log.d(TAG, "init oaid sdk callback");
                        long time = System.currentTimeMillis() - start;
                        localStorage.writeLong(OAID_SPEND_TIME, time);
                        return result;
                    } catch (InterruptedException e) {
                        // An interrupt skips recording the time and falls through to the empty
                        // result.
                        e.printStackTrace();
                    }
                }

            } catch (
                    ClassNotFoundException ex) {
                Log.e(TAG, "oaid aar not found!");
                ex.printStackTrace();
            }
        } else {
            localStorage.writeLong(OAID_SPEND_TIME, 0);
        }
        return "";
    }

    @Override
    public void OnSupport(boolean b, IdSupplier idSupplier) {
        String result = "";
        // An unsupported device or a null supplier still enqueues "", so getOAID wakes at once
        // instead of waiting for the timeout.
        if (b && idSupplier != null) {
            result = idSupplier.getOAID();
            Log.d(TAG, "get oaid result:" + result);
        }
        try {
            if (await) {
                // put blocks while an earlier answer is still unread, since the queue holds one
                // element.
                blockingQueue.put(result);
            }
        } catch (IllegalMonitorStateException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Find ADID from sdcard, then local storage, then the advertising id service
     *
     * @return ADID
     */
    private String getADID() {
        // Lookup order is the external file, then device storage, then the advertising id service.
        // A value fetched from the service is saved to both caches, so later calls find it without
        // querying again.
        String adid = "";
        //first, get adid from sdcard
        adid = getADIDFromExternal();
        if (TextUtils.isEmpty(adid)) {
            //second, get adid from sharedpreference
            adid = deviceStorage.getADID();
            if (TextUtils.isEmpty(adid)) {
                //if not found, then query the advertising id
                AdvertisingIdClient.Info advertisingIDInfo = DeviceUtil.getAdvertisingIdInfo(context);
                // When no info is returned, adid keeps the empty value read from storage.
                if (advertisingIDInfo != null)
                    adid = advertisingIDInfo.getId();

                if (!TextUtils.isEmpty(adid)) {
                    deviceStorage.setADID(adid);
                    saveADIDToExternal(adid);
                }
            } else {
                Log.i(TAG, "create ADID(IGGDeviceStorage):" + adid);
            }
        } else {
            Log.i(TAG, "create ADID(File ExternalStorage):" + adid);
        }
        return adid;
    }

    /**
     * A random UUID is created only when both caches are empty. After that, every call returns the
     * same stored value.
     */
    private String getUUID() {
        String result = "";
        //first, get uuid from /SDCard/package/gameinfo.properties
        result = getUUIDFromExternalUUID();
        if (TextUtils.isEmpty(result)) {
            //second, get uuid from Sharedpreference
            result = deviceStorage.getUUID();
            if (TextUtils.isEmpty(result)) {
                //if not found, then create new one
                result = UUID.randomUUID().toString();
                deviceStorage.setUUID(result);
                saveUUIDToExternal(result);
            } else {
                Log.e(TAG, "get UUID(IGGDeviceStorage):" + result);
            }
        } else {
            Log.i(TAG, "create UUID(File ExternalStorage):" + result);
        }

        return result;
    }

    /**
     * get udid from /SDCard/package/udid.info
     *
     * @return udid
     */
    private String getUDIDFromExternal() {
        return getIDFromExternal("UDID", externalUDIDFile());
    }

    /**
     * get adid from /SDCard/package/adid.info
     *
     * @return adid
     */
    private String getADIDFromExternal() {
        return getIDFromExternal("ADID", externalADIDFile());
    }

    private String getUUIDFromExternalUUID() {
        return getIDFromExternal("UUID", externalUUIDFile());
    }

    private void saveUDIDToExternal(String udid) {
        // Passes the file's current content as storedId so saveIDToExternal can skip an identical
        // write.
        saveIDToExternal(externalUDIDFile(), getUDIDFromExternal(), udid);
    }

    private void saveADIDToExternal(String adid) {
        saveIDToExternal(externalADIDFile(), getADIDFromExternal(),
                adid);
    }

    private void saveUUIDToExternal(String uuid) {
        saveIDToExternal(externalUUIDFile(),
                getUUIDFromExternalUUID(), uuid);
    }

    private File externalADIDFile() {
        // Path: external storage root, then the app package name, then adid.info.
        return new File(Environment.getExternalStorageDirectory() + "/"
                + DeviceUtil.getAppPackageName(context) + "/" + FILE_CACHE_ADID_NAME);
    }

    private File externalUUIDFile() {
        return new File(Environment.getExternalStorageDirectory() + "/"
                + DeviceUtil.getAppPackageName(context) + "/" + FILE_CACHE_UUID_NAME);
    }

    private File externalUDIDFile() {
        return new File(Environment.getExternalStorageDirectory() + "/"
                + DeviceUtil.getAppPackageName(context) + "/" + FILE_CACHE_UDID_NAME);
    }

    private String getIDFromExternal(String tag, File file) {
        // Returns "" above API 28, without the write-storage permission (checked for reads too),
        // or when storage is not mounted. Callers then fall back to their next source.
        if (Build.VERSION.SDK_INT > 28 || PermissionsChecker.lacksPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) || !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return "";

        Log.i(TAG, "sdcard path:" + Environment.getExternalStorageDirectory() + "/");

        if (!file.exists()) {
            return "";
        }
        String ret = "";
        try {
            // Reads the byte count reported by available() in one call and decodes it with the
            // platform default charset. Nothing is trimmed, so any trailing newline in the file
            // becomes part of the id.
            FileInputStream fin = new FileInputStream(file);
            int length = fin.available();

            byte[] buffer = new byte[length];
            fin.read(buffer);
            fin.close();
            ret = new String(buffer);
            Log.i(TAG, "FromExternal " + tag + ":" + ret);
        } catch (Exception e) {
            // A read failure leaves ret as "".
            Log.e(TAG, "FromExternal " + tag + " fail!");
            e.printStackTrace();
        }

        return ret;
    }

    private void saveIDToExternal(File file, String storedId, String id) {
        // Uses the same API and permission gates as reading, so nothing is written where nothing
        // could be read back.
        if (Build.VERSION.SDK_INT > 28 || PermissionsChecker.lacksPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            return;
        // Empty ids are never written.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.i(TAG, "sdcard path:" + Environment.getExternalStorageDirectory() + "/");
            String path = Environment.getExternalStorageDirectory().getPath() + "/"
                    + DeviceUtil.getAppPackageName(context);
            // mkdir creates only the package folder directly under the storage root.
            File dirFile = new File(path);
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }

            // Writes only when the file is missing or its content differs. For example, storedId
            // "a" and id "a" skip the write.
            if (!file.exists()) {
                write(file, id);
            } else if (!TextUtils.equals(storedId, id)) {
                write(file, id);
            }
        }
    }

    private void write(File file, String content) {
        try {
            // Replaces the whole file content. A failure is only logged, and the in-memory id is
            // still returned to callers.
            FileOutputStream outStream = new FileOutputStream(file);
            outStream.write(content.getBytes());
            outStream.close();
            Log.i(TAG, "save id success");
        } catch (Exception e) {
            e.getStackTrace();
            Log.e(TAG, "save id failed");
        }
    }


}
