/*
 * Produces a device identifier that is reused across calls. It keeps copies in app-private storage
 * through GPCDeviceStorage and, on Android 9 and below with write permission, in files under a
 * package-named folder on external storage. create reconciles the two copies, and when neither
 * exists it derives a new id from the advertising id or a UUID, then from the OAID SDK, then from
 * a UUID. Any candidate that is empty, shorter than 8 characters or one repeated character is
 * swapped for a UUID. The OAID lookup blocks the caller up to one second while the SDK callback
 * hands over its value through a one-slot queue.
 */
package com.garbelix.wrapper.sdk.deviceid;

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
import com.garbelix.wrapper.sdk.GPCDeviceStorage;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LocalStorage;
import com.garbelix.operations.utils.PermissionsChecker;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class GPCDeviceIdCreator  implements IIdentifierListener {
    private static final String TAG = "GPCDeviceIdCreator";
    private Context context;
    private GPCDeviceStorage deviceStorage;
    /**
     * Gates OnSupport: results that arrive while this is false are dropped rather than queued. It
     * is volatile so the SDK callback sees the write made in getOAID.
     */
    private volatile boolean await = false;
    /**
     * Capacity one: carries a single OAID from OnSupport to the poll in getOAID.
     */
    private BlockingQueue<String> blockingQueue;
    private LocalStorage localStorage;
    private static final String LOCAL_STORAGE_FILE = "storage_oaid_file";
    /**
     * Key under which getOAID records how many milliseconds a successful OAID lookup took, or 0
     * when the lookup failed or was skipped.
     */
    private static final String OAID_SPEND_TIME = "oaid_spend_time";

    // 外部存储器中Android平台的device id文件路径及文件名
    private static final String FILE_CACHE_UDID_NAME = "/udid.info";
    // 外部存储器中Android平台的advertising id文件路径及文件名
    private static final String FILE_CACHE_ADID_NAME = "/adid.info";
    // 外部存储器中PC平台的UUID文件路径及文件名
    private static final String FILE_CACHE_UUID_NAME = "/gameinfo.properties";

    public GPCDeviceIdCreator() {
        this.context = UnityPlayer.currentActivity.getApplicationContext();
        deviceStorage = new GPCDeviceStorage(this.context);
        blockingQueue = new LinkedBlockingDeque<String>(1);
        localStorage = new LocalStorage(this.context, LOCAL_STORAGE_FILE);
    }

    public String create(boolean isForceUseUUID, boolean isSupportOaid) {
        Log.i(TAG, "isForceUseUUID:" + isForceUseUUID);
        Log.i(TAG, "isSupportOaid:" + isSupportOaid);
        return getUDID(isForceUseUUID, isSupportOaid);
    }

    /**
     * Forces a new random UUID and stores it as the UUID, as the sandbox UDID and in the external
     * UUID file. The external UDID file is not rewritten here.
     */
    public String reset() {
        String udid = getUUID(true);
        deviceStorage.setUDID(udid);
        saveUUIDToExternal(udid);
        return udid;
    }

    /**
     * On Android 10 and above, external reads always return empty, so the outcome depends only on
     * the sandbox UDID. If that value is present it is returned as is; otherwise a new id is
     * derived and stored.
     */
    private String getUDID(final boolean isForceUseUUID, final boolean isSupportOaid) {
        String externalUDID = getUDIDFromExternal();
        String inGPCDeviceStorageUDID = deviceStorage.getUDID();
        String result;
        //如果外卡存储器和沙盒内都没有UDID信息
        if (TextUtils.isEmpty(externalUDID) && TextUtils.isEmpty(inGPCDeviceStorageUDID)) {
            // getUUID creates a UUID when none is stored and so never returns empty. As a result,
            // OAID is tried only on the advertising-id path, and only when that id comes back
            // empty.
            String helpUDID = isForceUseUUID ? getUUID() : getADID();
            if (TextUtils.isEmpty(helpUDID)) {
                if (isSupportOaid) {
                    // getOAID can return null on timeout, and isEmpty treats null like an empty
                    // string, so the UUID fallback still applies.
                    helpUDID = getOAID();
                    if (TextUtils.isEmpty(helpUDID)) {
                        Log.i(TAG, "ADID empty.");
                        helpUDID = getUUID();
                    }
                } else {
                    helpUDID = getUUID();
                }
            }
            result = reviseUDID(helpUDID);
            if (!TextUtils.isEmpty(result)) {
                //将UDID存储到外卡存储器和沙盒内
                deviceStorage.setUDID(result);
                saveUDIDToExternal(result);
            }
        //如果外卡存储器中没有UDID信息，而沙盒却有UDID信息。
        } else  if (!TextUtils.isEmpty(inGPCDeviceStorageUDID) && TextUtils.isEmpty(externalUDID)) {
            result = reviseUDID(inGPCDeviceStorageUDID);
            deviceStorage.setUDID(result);
            saveUDIDToExternal(result);
        //如果外卡存储器中有UDID信息，而沙盒却没有UDID信息。
        } else if (TextUtils.isEmpty(inGPCDeviceStorageUDID) && !TextUtils.isEmpty(externalUDID)) {
            result = reviseUDID(externalUDID);
            deviceStorage.setUDID(result);
        //如果外卡存储器和沙盒都有UDID信息
        } else {
            // When both copies exist, the sandbox value wins and is returned without the
            // abnormal-id check and without rewriting the external file.
            result = inGPCDeviceStorageUDID;
        }
        Log.i(TAG, "return udid:" + result);
        return result;
    }

    /**
     * An abnormal id is replaced by the stored UUID, or by a freshly generated one if none is
     * stored, so repeated calls keep yielding the same replacement.
     */
    private String reviseUDID(String udid) {
        String result = udid;
        if (isAbnormalId(udid)) {
            result = getUUID();
        }
        return result;
    }

    /**
     * Example: "aaaa-AAAA" becomes "AAAAAAAA" after upper-casing and dropping non-alphanumerics;
     * every character matches, so it is abnormal. "ab12cd34" contains differing characters and
     * passes. An id of 8 or more characters that is all punctuation also stays abnormal, since
     * nothing is left to compare.
     */
    private boolean isAbnormalId(String id) {
        if (TextUtils.isEmpty(id)) {
            return true;
        }
        // 短于8位的为异常id
        if (id.length() < 8) {
            return true;
        }
        // 过滤所有全是由同一个字符组成（忽略大小写）的ID
        id = id.toUpperCase(Locale.US);
        id = id.replaceAll("[^0-9A-Z]+", "");
        boolean isAbnormal = true;
        // isAbnormal turns false as soon as any two characters differ. The break leaves only the
        // inner loop, but later iterations can never set the flag back to true.
        for (int i=0;i<id.length();i++) {
            for (int j=i + 1;j<id.length();j++) {
                if (id.charAt(i) != id.charAt(j)) {
                    isAbnormal = false;
                    break;
                }
            }
        }
        return isAbnormal;
    }

    // 获取OAID
    private String getOAID() {
        // Below API 21 the OAID SDK is not tried, and the recorded time is reset to 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            localStorage.writeLong(OAID_SPEND_TIME, 0L);
            return "";
        }
        try {
            // Probes for the SDK class so that a build without the OAID library returns empty here
            // instead of failing at the first SDK call.
            Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            long start = System.currentTimeMillis();
            // Set before InitSdk so OnSupport queues its result even when it arrives during init.
            await = true;
            int resultCode = MdidSdkHelper.InitSdk(this.context, false, this);
            // These InitSdk result codes are treated as an init failure, and no callback is waited
            // for.
            if (resultCode == 1008611
                    || resultCode == 1008612
                    || resultCode == 1008613
                    || resultCode == 1008615) {
                Log.e(TAG, "init oaid sdk error:" + resultCode);
                localStorage.writeLong(OAID_SPEND_TIME, 0L);
                return "";
            }
            try {
                // Waits at most one second. A timeout yields null, which is returned as is after 0
                // is recorded.
                String oaid = blockingQueue.poll(1, TimeUnit.SECONDS);
                Log.d(TAG, "init oaid sdk callback，oaid：" + oaid);
                if (TextUtils.isEmpty(oaid)) {
                    localStorage.writeLong(OAID_SPEND_TIME, 0L);
                } else {
                    localStorage.writeLong(OAID_SPEND_TIME, System.currentTimeMillis() - start);
                }
                return oaid;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "oaid aar not found!");
            e.printStackTrace();
            return "";
        }
        return "";
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        String oaid = "";
        if (isSupport && supplier != null) {
            oaid = supplier.getOAID();
            Log.d(TAG, "get oaid result:" + oaid);
        }
        try {
            if (await) {
                blockingQueue.put(oaid);
            }
        } catch (IllegalMonitorStateException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    // 获取Advertising Identifier
    private String getADID() {
        // Lookup order is the external file, then the sandbox, then the advertising id client. A
        // freshly fetched id is stored in both places, so later calls skip the client.
        String externalADID = getADIDFromExternal();
        if (!TextUtils.isEmpty(externalADID)) {
            Log.i(TAG, "create ADID(File ExternalStorage):" + externalADID);
            return externalADID;
        }
        String inGPCDeviceStorageADID = deviceStorage.getADID();
        if (!TextUtils.isEmpty(inGPCDeviceStorageADID)) {
            Log.i(TAG, "create ADID(GPCDeviceStorage):" + inGPCDeviceStorageADID);
            return inGPCDeviceStorageADID;
        }
        String adid = "";
        AdvertisingIdClient.Info idInfo = DeviceUtil.getAdvertisingIdInfo(context);
        if (idInfo != null) {
            adid = idInfo.getId();
        }
        if (!TextUtils.isEmpty(adid)) {
            //将ADID存储到外卡存储器和沙盒内
            deviceStorage.setADID(adid);
            saveADIDToExternal(adid);
        }
        return adid;
    }

    private String getUUID() {
        return getUUID(false);
    }

    /**
     * Without forceReset, an existing UUID is reused from the external file first and then from
     * the sandbox. A new random UUID is written to both places before it is returned.
     */
    private String getUUID(Boolean forceReset) {
        if (!forceReset) {
            String externalUUID = getUUIDFromExternalUUID();
            if (!TextUtils.isEmpty(externalUUID)) {
                Log.i(TAG, "create UUID(File ExternalStorage):" + externalUUID);
                return externalUUID;
            }
            String inGPCDeviceStorageUUID = deviceStorage.getUUID();
            if (!TextUtils.isEmpty(inGPCDeviceStorageUUID)) {
                Log.e(TAG, "get UUID(GPCDeviceStorage):" + inGPCDeviceStorageUUID);
                return inGPCDeviceStorageUUID;
            }
        }
        String uuid = UUID.randomUUID().toString();
        deviceStorage.setUUID(uuid);
        saveUUIDToExternal(uuid);
        return uuid;
    }

    private String getUDIDFromExternal() {
        File file = externalUDIDFile();
        return getIDFromExternal("UDID", file);
    }

    private String getADIDFromExternal() {
        File file = externalADIDFile();
        return getIDFromExternal("ADID", file);
    }

    private String getUUIDFromExternalUUID() {
        File file = externalUUIDFile();
        return getIDFromExternal("UUID", file);
    }

    private void saveUDIDToExternal(String udid) {
        File file = externalUDIDFile();
        String externalUDID = getUDIDFromExternal();
        saveIDToExternal(file, externalUDID, udid);
    }

    private void saveADIDToExternal(String adid) {
        File file = externalADIDFile();
        String externalADID = getADIDFromExternal();
        saveIDToExternal(file, externalADID, adid);
    }

    private void saveUUIDToExternal(String uuid) {
        File file = externalUUIDFile();
        String externalUUID = getUUIDFromExternalUUID();
        saveIDToExternal(file, externalUUID, uuid);
    }

    private File externalADIDFile() {
        return new File(Environment.getExternalStorageDirectory() + "/" + DeviceUtil.getAppPackageName(context) + FILE_CACHE_ADID_NAME);
    }

    private File externalUUIDFile() {
        return new File(Environment.getExternalStorageDirectory() + "/" + DeviceUtil.getAppPackageName(context) + FILE_CACHE_UUID_NAME);
    }

    private File externalUDIDFile() {
        return new File(Environment.getExternalStorageDirectory() + "/" + DeviceUtil.getAppPackageName(context) + FILE_CACHE_UDID_NAME);
    }

    /**
     * Returns empty on Android 10 and above, without write permission, without mounted storage, or
     * when the file is missing, so callers cannot tell a missing id from an unreadable one. The
     * whole file is read into a buffer sized by available() and decoded with the platform charset.
     */
    private String getIDFromExternal(String description, File file) {
        // Android Q及以上版本不再从外卡存储器中获取
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return "";
        }
        // 没有sdcard访问权限时，无法读取
        if (PermissionsChecker.lacksPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            return "";
        }
        // no sdcard
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            return "";
        }
        Log.i(TAG, "sdcard path:" + Environment.getExternalStorageDirectory() + "/");
        if (!file.exists()) {
            return "";
        }
        try {
            FileInputStream inputStream = new FileInputStream(file);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            Log.i(TAG, "FromExternal " + description + ":" +new String(buffer));
            return new String(buffer);
        } catch (Exception e) {
            Log.e(TAG, "FromExternal " + description + " fail!");
            e.printStackTrace();
        }
        return "";
    }

    /**
     * externalId is the value read from the file just before this call, and it is used to skip the
     * write when the file already holds id. The package folder is created with mkdir when absent.
     */
    private void saveIDToExternal(File file, String externalId, String id) {
        // Android Q及以上版本不再保存到外卡存储器
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return;
        }
        // need write sdcard permission
        if (PermissionsChecker.lacksPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            return;
        }
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // has sdcard
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            return;
        }
        Log.i(TAG, "sdcard path:" + Environment.getExternalStorageDirectory() + "/");
        String dirPath = Environment.getExternalStorageDirectory().getPath() + "/" + DeviceUtil.getAppPackageName(context);
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdir();
        }
        if (!file.exists()) {
            write(file, id);
        } else {
            if (!TextUtils.equals(externalId, id)){
                write(file, id);
            }
        }
    }

    /**
     * Overwrites the file with the id bytes in the platform charset; failures are only logged.
     */
    private void write(File file, String value) {
        try {
            FileOutputStream outStream = new FileOutputStream(file);
            outStream.write(value.getBytes());
            outStream.close();
            Log.i(TAG, "save id success");
        } catch (Exception e) {
            e.getStackTrace();
            Log.e(TAG, "save id failed");
        }
    }
}
