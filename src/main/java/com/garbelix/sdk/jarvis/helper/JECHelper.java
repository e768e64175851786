/*
 * Collects app, device, hardware, user preference and system software facts into one flat
 * JSONObject for telemetry, and separately builds an array of SDK metadata. Most values go through
 * the put overloads, which store numbers as strings and replace missing or out-of-range values
 * with N/A. Arrays and objects are stored as their JSON text rather than as nested JSON. An
 * Activity is optional: without one, the logical screen size falls back to N/A and the cutout keys
 * are skipped.
 */
package com.garbelix.sdk.jarvis.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;

import com.garbelix.sdk.jarvis.utils.JDeviceUtil;
import com.garbelix.sdk.jarvis.utils.JLogUtils;
import com.garbelix.sdk.jarvis.utils.JNetworkUtils;
import com.garbelix.sdk.jarvis.utils.JNotchScreenUtils;
import com.garbelix.sdk.jarvis.utils.JSDKMeta;
import com.garbelix.sdk.jarvis.utils.JSDKMetaUtil;

import java.text.DecimalFormat;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据遥测帮助类
 */
public class JECHelper {

    private static final String TAG = "JECHelper";

    private static final String NA = "N/A";

    /**
     * 构造数据遥测数据
     */
    public static JSONObject value(Context context, @Nullable Activity activity) {

        // Each section has its own try, so a failure in one keeps the keys already written and the
        // later sections still run. They run in the order app, device, hardware, preference,
        // software, and all write into the same ext.
        JSONObject ext = new JSONObject();
        try {
            appParts(context, ext);
        } catch (Exception e) {
            JLogUtils.e(TAG, "", e);
        }
        try {
            deviceParts(context, ext);
        } catch (Exception e) {
            JLogUtils.e(TAG, "", e);
        }
        try {
            hardwareParts(context, activity, ext);
        } catch (Exception e) {
            JLogUtils.e(TAG, "", e);
        }
        try {
            preferenceParts(context, ext);
        } catch (Exception e) {
            JLogUtils.e(TAG, "", e);
        }
        try {
            softwareParts(context, ext);
        } catch (Exception e) {
            JLogUtils.e(TAG, "", e);
        }
        return ext;
    }

    public static JSONArray sdksParts(Context context) {
        JSONArray array = new JSONArray();
        // Only the JSON conversion is guarded. On JSONException an empty array is returned, while
        // an exception thrown by getSDKMetas reaches the caller.
        List<JSDKMeta> jsdkMetaList = JSDKMetaUtil.getSDKMetas(context, null);
        try {
            array = JSDKMetaUtil.getJson(jsdkMetaList);
        } catch (JSONException e) {
            JLogUtils.e(TAG, "", e);
        }
        return array;
    }

    /**
     * APP信息
     */
    public static JSONObject appParts(Context context, JSONObject ext) {
        // app_id and app_store_id both hold the package name, and the version code is stored as a
        // string, so 42 becomes "42".
        try {
            String packageName = JDeviceUtil.getAppPackageName(context);
            ext.put("app_id", packageName);
            ext.put("app_store_id", packageName);
            ext.put("app_version_name", JDeviceUtil.getAppVersionName(context));
            ext.put("app_version_code", JDeviceUtil.getAppVersionCode(context) + "");
        } catch (Exception e) {
            JLogUtils.e(TAG, "", e);
        }
        return ext;
    }

    /**
     * 设备硬件信息
     * @param activity 屏幕分辨率的logic width和logic height 需要Activity参数
     */
    public static JSONObject hardwareParts(Context context, Activity activity, JSONObject ext) {
        // Only JSONException is caught here. Other exceptions leave the method; value() catches
        // and logs them, keeping the keys already written.
        try {

            put(ext, "battery_capacity_number", JDeviceUtil.getBatteryCapacity(context));
            put(ext, "cpu_cores_number", JDeviceUtil.getCPUNumCores());
            put(ext, "cpu_basic_frequency_number", JDeviceUtil.getCPUMaxFreqKHz());
            put(ext, "cpu_name", JDeviceUtil.getCPUName());
            put(ext, "ram_size_number", JDeviceUtil.getTotalMemory(context));
            put(ext, "onboard_storage_size_number", JDeviceUtil.getSystemTotalStorageSize());
            put(ext, "external_storage_size_number", JDeviceUtil.getExternalTotalStorageSize());
            // Without an Activity, both slots are -1, which put(JSONArray, int) turns into
            // ["N/A","N/A"]. With one, a 1080 by 2340 screen gives ["1080","2340"], stored as that
            // text.
            JSONArray screenLogicalResolutionValue = new JSONArray();
            if (activity != null) {
                put(screenLogicalResolutionValue, JDeviceUtil.getSystemScreenWidth(activity));
                put(screenLogicalResolutionValue, JDeviceUtil.getSystemScreenHeight(activity));
            } else {
                put(screenLogicalResolutionValue, -1);
                put(screenLogicalResolutionValue, -1);
            }

            ext.put("screen_logical_resolution_value", screenLogicalResolutionValue.toString());

            JSONArray screenPhysicalResolutionValue = new JSONArray();
            put(screenPhysicalResolutionValue, JDeviceUtil.getRealScreenWidth(context));
            put(screenPhysicalResolutionValue, JDeviceUtil.getRealScreenHeight(context));
            ext.put("screen_physical_resolution_value",
                    screenPhysicalResolutionValue.toString());

            put(ext, "screen_size_number", JDeviceUtil.getScreenSize(context));
            put(ext, "screen_dpi_number", JDeviceUtil.getScreenDensityDpi(context));

            // Cutout keys need an Activity; without one, neither screen_cutouts_value nor the
            // inset key is written. With a notch, the insets go in top, bottom, left, right order,
            // each N/A when no rect is found.
            if (activity != null) {
                if (JNotchScreenUtils.Companion.isNotchScreen(activity)) {
                    put(ext, "screen_cutouts_value", 1);

                    JSONArray array = new JSONArray();

                    Rect notchScreenRect = JNotchScreenUtils.Companion.getNotchScreenRect(activity);
                    if (notchScreenRect != null) {
                        put(array, notchScreenRect.top);
                        put(array, notchScreenRect.bottom);
                        put(array, notchScreenRect.left);
                        put(array, notchScreenRect.right);
                    } else {
                        put(array, -1);
                        put(array, -1);
                        put(array, -1);
                        put(array, -1);
                    }
                    ext.put("screen_cutouts_safe_inset_value", array.toString());
                } else {
                    put(ext, "screen_cutouts_value", 0);
                }
            } else {
                JLogUtils.w(TAG, "activity is null.");
            }

        } catch (JSONException e) {
            JLogUtils.d(TAG, "", e);
        }
        return ext;
    }

    /**
     * 用户设定值信息
     */
    public static JSONObject preferenceParts(Context context, JSONObject ext) {
        try {
            put(ext, "user_locale_identifier", JDeviceUtil.getLocale().toString());
            // The inner try keeps user_locale_identifier when the cellular lookup fails.
            // user_cellulars is omitted for an empty type and otherwise holds a one-element array
            // of a type object as JSON text.
            try {
                String type = JNetworkUtils.getCellularType(context);
                if (!TextUtils.isEmpty(type)) {
                    JSONArray array = new JSONArray();
                    JSONObject object = new JSONObject();
                    put(object, "type", type);
                    array.put(object);
                    put(ext, "user_cellulars", array.toString());
                }
            } catch (Exception e) {
                JLogUtils.d(TAG, "", e);
            }
        } catch (Exception e) {
            JLogUtils.d(TAG, "", e);
        }
        return ext;
    }

    /**
     * 移动端系统软件信息
     */
    public static JSONObject softwareParts(Context context, JSONObject ext) {
        try {
            put(ext, "android_version_name", Build.VERSION.RELEASE);
            // SDK_INT goes through the int overload, so 33 is stored as "33"; the rooted flag
            // likewise becomes "1" or "0".
            put(ext, "android_version_code", Build.VERSION.SDK_INT);
            if (JDeviceUtil.isDeviceRooted()) {
                put(ext, "android_is_rooted", 1);
            } else {
                put(ext, "android_is_rooted", 0);
            }
            put(ext, "opengl_es_version_name", JDeviceUtil.getGLEsVersion(context));
        } catch (Exception e) {
            JLogUtils.d(TAG, "", e);
        }
        return ext;
    }

    /**
     * 基础设备信息
     */
    public static JSONObject deviceParts(Context context, JSONObject ext) {
        // There is no try here, so a failure propagates to the caller. A null or empty MODEL or
        // BRAND is stored as N/A by the string overload.
        put(ext, "device_model_name", Build.MODEL);
        put(ext, "device_brand_name", Build.BRAND);
        if (JDeviceUtil.isEmulator(context)) {
            put(ext, "device_is_emulator", 1);
        } else {
            put(ext, "device_is_emulator", 0);
        }
        put(ext, "device_platform_name", "android");
        return ext;
    }

    /**
     * Negative values become N/A and anything else, including 0, becomes its decimal text, which
     * is why -1 serves as the marker for missing array slots.
     */
    protected static void put(JSONArray array, int value) {
        if (value < 0) {
            array.put(NA);
        } else {
            array.put(value + "");
        }
    }

    /**
     * The JSONObject and JSONArray overloads store the value as given and only log a JSONException
     * instead of throwing it.
     */
    protected static void put(JSONObject json, String key, JSONObject value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            JLogUtils.d(TAG, "key:" + key, e);
        }
    }

    protected static void put(JSONObject json, String key, JSONArray value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            JLogUtils.d(TAG, "key:" + key, e);
        }
    }

    /**
     * Null and empty strings both become N/A, so this overload never stores an empty value.
     */
    protected static void put(JSONObject json, String key, String value) {
        if (value == null || "".equals(value)) {
            value = NA;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            JLogUtils.d(TAG, "key:" + key, e);
        }
    }

    /**
     * For int, only negatives become N/A, so 0 is stored as "0"; the long and double overloads
     * below treat 0 as N/A too.
     */
    protected static void put(JSONObject json, String key, int value) {
        if (value < 0) {
            put(json, key, NA);
        } else {
            put(json, key, value + "");
        }
    }

    /**
     * Zero and negatives become N/A: a total of 0 gives N/A, while 2048 gives "2048".
     */
    protected static void put(JSONObject json, String key, long value) {
        if (value <= 0) {
            put(json, key, NA);
        } else {
            put(json, key, value + "");
        }
    }

    /**
     * Positive values are formatted with two decimals, so 5.5 gives "5.50"; zero and negatives
     * become N/A.
     */
    protected static void put(JSONObject json, String key, double value) {
        if (value <= 0) {
            put(json, key, NA);
        } else {
            DecimalFormat df = new DecimalFormat("0.00");
            put(json, key, df.format(value));
        }
    }
}
