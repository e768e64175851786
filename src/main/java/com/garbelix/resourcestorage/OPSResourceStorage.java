package com.garbelix.resourcestorage;

import android.app.Activity;

import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.resourcestorage.bean.OPSUploadScene;

/*
 * 资源存储模块
 */
public class OPSResourceStorage {

    /*
     * create uploader
     * @param activity: Activity
     * @param scene  OPSUploadScene, refer type definition
     * @param urlString passed on to the uploader: where it sends the files; null means the
     *                  game-storage server's upload address
     */
    public static ResourceUploader getUploader(Activity activity, OPSUploadScene scene, String urlString) {
        return ModulesManager.getResourceStorageModule().createUploader(activity, scene, urlString);
    }

    /**
     * Same as the three-argument form with a null URL string.
     */
    public static ResourceUploader getUploader(Activity activity, OPSUploadScene scene) {
        return OPSResourceStorage.getUploader(activity, scene, null);
    }

    /*
     * get the resource downloader
     */
    public static ResourceDownloader getDownloader() {
        return ModulesManager.getResourceStorageModule().createResourceDownloadHelper();
    }

    /*
     * clean cache
     */
    public static void cleanCache() {
        ModulesManager.getResourceStorageModule()
                .getResourceCacheHelper()
                .cleanCache();
    }

    /*
     * set cache capacity
     */
    public static void setCapacity(int capacity) {
        ModulesManager.getResourceStorageModule()
                .getResourceCacheHelper()
                .setCapacity(capacity);
    }
}
