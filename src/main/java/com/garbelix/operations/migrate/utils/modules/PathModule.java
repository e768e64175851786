/*
 * Finds the app's cache and file root directories once and builds SDK storage paths from them.
 * onPreInit uses the external directories when Android provides them and falls back to internal
 * storage otherwise. onAsyncInit then creates the resource-storage directory under fileRootDir, so
 * onPreInit must run first. The other getters only join strings and touch no files.
 */
package com.garbelix.operations.migrate.utils.modules;

import android.content.Context;

import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.utils.FileHelper;
import com.garbelix.operations.migrate.utils.MD5;
import com.garbelix.operations.utils.LogUtils;

import java.io.File;

public class PathModule implements Module {

    public static final String HTTP_RESPONSE_CACHE_PATH_NAME = "http_response_cache";
    public static final String DATA_CACHE_PATH_NAME = "data_cache";

    /**
     * Ends in a .nomedia segment, which onAsyncInit creates as a directory under fileRootDir.
     */
    public static final  String RESOURCE_STORAGE_MEDIA_DIR= "ops/resourcestorage/.nomedia";

    public static final String TAG = "PathModule";

    public Context context;

    public String cacheRootDir;
    public String fileRootDir;

    public PathModule() {
    }

    @Override
    public void onPreInit(Context context, Configuration configuration) {
        this.context = context;
        // getExternalCacheDir and getExternalFilesDir return null when external storage is
        // unavailable, which is why the internal directories are the fallback.
        if (context.getExternalCacheDir() != null) {
            cacheRootDir = context.getExternalCacheDir().getAbsolutePath();
        } else {
            cacheRootDir = context.getCacheDir().getAbsolutePath();
        }

        if (context.getExternalFilesDir(null) != null) {
            fileRootDir = context.getExternalFilesDir(null).getAbsolutePath();
        } else {
            fileRootDir = context.getFilesDir().getAbsolutePath();
        }

    }

    @Override
    public void onAsyncInit() {
        // A failure is only logged, so later path getters still return this path even if the
        // directory was not created.
        try {
            FileHelper.createDirectory(getResourceStorageMediaPath());
        } catch (Exception e) {
            LogUtils.e(TAG,"",e);
        }
    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onGameIdChange(String oldValue, String newValue) {

    }

    @Override
    public void onIGXIdChange(String oldValue, String newValue) {

    }

    @Override
    public void onSessionIdChange(String oldValue, String newValue) {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * The only getter that returns cacheRootDir, so setCacheRootDir changes just this value.
     */
    public String getTempDir() {
        return cacheRootDir;
    }

    public String getHttpResponsCachePath() {
        // For example, fileRootDir "/files" gives "/files/http_response_cache/", with a trailing
        // separator. getDataCachePath builds its path the same way.
        return fileRootDir + File.separator + HTTP_RESPONSE_CACHE_PATH_NAME + File.separator;
    }

    public String getDataCachePath() {
        return fileRootDir + File.separator + DATA_CACHE_PATH_NAME + File.separator;
    }

    public String getCacheRootDir() {
        return fileRootDir;
    }

    public void setCacheRootDir(String cacheRootDir) {
        this.cacheRootDir = cacheRootDir;
    }

    /**
     * Appends the MD5 helper's string for key to the data-cache path, so each key maps to one file
     * name. The two-argument overload inserts folderName and a separator before it.
     */
    public String getDataCacheFilePath(String key) {
        MD5 md5 = new MD5();
        return getDataCachePath() + md5.getMD5ofStr(key);
    }

    public String getDataCacheFilePath(String folderName ,String key) {
        MD5 md5 = new MD5();
        return getDataCachePath() + folderName + File.separator + md5.getMD5ofStr(key);
    }

    /**
     * getCacheRootDir returns fileRootDir, so this gives fileRootDir + "/sdk-log".
     */
    public String getLogStrogeDir() {
        return getCacheRootDir() + "/sdk-log";
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setFileRootDir(String fileRootDir) {
        this.fileRootDir = fileRootDir;
    }

    public String getResourceStorageMediaPath() {
        return fileRootDir + File.separator + RESOURCE_STORAGE_MEDIA_DIR + File.separator;
    }

}
