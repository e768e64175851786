package com.garbelix.sdk.jarvis.utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SDK libraries the app holds, read from each library package's BuildConfig class
 * (VERSION_NAME, VERSION_CODE); a package without one is not in the app and is left out.
 */
public class JSDKMetaUtil {
    private static final String TAG = "JSDKMetaUtil";

    /**
     * The library packages looked for when the caller names none.
     */
    public static final List<String> SDK_PACKAGES = Arrays.asList("com.garbelix.operations.sdk", "com.brateno");

    /**
     * A null list means SDK_PACKAGES, and an empty list gives an empty result. Order follows the
     * list, and a package named twice appears twice.
     */
    public static List<JSDKMeta> getSDKMetas(Context context, List<String> packages) {
        List<JSDKMeta> metas = new ArrayList<>();
        ClassLoader loader = context.getClassLoader();
        for (String packageName : packages == null ? SDK_PACKAGES : packages) {
            try {
                // Passing false loads BuildConfig without running its static initializer. Only
                // classes the app's class loader can see are found.
                Class<?> buildConfig = Class.forName(packageName + ".BuildConfig", false, loader);
                // A null VERSION_NAME becomes the text "null". VERSION_CODE has to be readable as
                // an int.
                metas.add(new JSDKMeta(packageName, String.valueOf(buildConfig.getField("VERSION_NAME").get(null)),
                        buildConfig.getField("VERSION_CODE").getInt(null)));
            } catch (ReflectiveOperationException e) {
                JLogUtils.d(TAG, "no SDK in " + packageName);
            }
        }
        return metas;
    }

    /**
     * [{"sdk_id", "sdk_version_name", "sdk_version_code"}, ...]
     */
    public static JSONArray getJson(List<JSDKMeta> metas) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSDKMeta meta : metas) {
            JSONObject object = new JSONObject();
            object.put("sdk_id", meta.getPackageName());
            object.put("sdk_version_name", meta.getVersionName());
            // The code is sent as a string, e.g. 120 becomes "120".
            object.put("sdk_version_code", String.valueOf(meta.getVersionCode()));
            array.put(object);
        }
        return array;
    }
}
