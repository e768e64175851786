/*
 * Picks a cache root at pre-init, using the external cache directory when it is available and
 * otherwise the internal one, and builds SDK paths under it. The getters depend on onPreInit
 * having set the root.
 */
package com.syvitia.sdk.utils.modules;

import android.content.Context;

import java.io.File;

public class PathModule implements Module {
    private static final String TAG = "PathModule";

    private final static String HTTP_RESPONSE_CACHE_PATH_NAME = "http_response_cache";

    private Context context;
    private String cacheRootDir;

    @Override
    public void onPreInit(Context context) {
        this.context = context;

        // getExternalCacheDir returns null when shared storage is unavailable, so the internal
        // cache directory is the fallback.
        if (context.getExternalCacheDir() != null) {
            cacheRootDir = context.getExternalCacheDir().getAbsolutePath();
        } else {
            cacheRootDir = context.getCacheDir().getAbsolutePath();
        }
    }

    @Override
    public void onAsyncInit() {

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

    public String getCacheRootDir() {
        return cacheRootDir;
    }

    /**
     * For root R this gives "R/sdk-log", with "/" fixed rather than File.separator.
     */
    public String getLogStrogeDir() {
        return getCacheRootDir() + "/sdk-log";
    }

    /**
     * Gets the path to the storage HTTP response cache
     */
    public String getHttpResponsCachePath() {
        // Ends with a separator; for root R the result is "R/http_response_cache/".
        return cacheRootDir + File.separator + HTTP_RESPONSE_CACHE_PATH_NAME + File.separator;
    }
}
