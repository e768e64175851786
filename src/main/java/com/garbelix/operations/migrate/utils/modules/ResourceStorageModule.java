/*
 * Holds the resource storage helpers through the module lifecycle: onPreInit stores the context,
 * onInitFinish builds the cache helper from it, and uploaders are created on demand and tracked by
 * upload key until onDestroy clears them. The uploader and the download helper both work against
 * the same "OPS_RESOURCE" database obtained from the database module.
 */
package com.garbelix.operations.migrate.utils.modules;

import com.garbelix.resourcestorage.ResourceCacheHelper;
import com.garbelix.resourcestorage.ResourceDownloadHelper;
import com.garbelix.resourcestorage.ResourceUploader;
import com.garbelix.resourcestorage.ResourceUploaderImpl;

import android.app.Activity;
import android.content.Context;

import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.utils.LogUtils;
import com.garbelix.resourcestorage.bean.OPSUploadScene;

import java.util.HashMap;
import java.util.Map;

public class ResourceStorageModule implements Module {
    public static final String TAG = "ResourceStorageModule";

    public Context context;
    /**
     * Null until onInitFinish runs, so getResourceCacheHelper returns null before that.
     */
    public ResourceCacheHelper resourceCacheHelper;

    public Map<String, ResourceUploader> resourceUploaderMap = new HashMap<>();

    @Override
    public void onPreInit(Context context, Configuration configuration) {
        this.context = context;
    }

    @Override
    public void onInitFinish() {
        resourceCacheHelper = new ResourceCacheHelper(context);
    }

    @Override
    public void onAsyncInit() {

    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {

    }

    @Override
    public void onIGXIdChange(String oldIGXId, String newIGXId) {

    }

    @Override
    public void onSessionIdChange(String oldSessionId, String newSessionId) {

    }

    @Override
    public void onDestroy() {
        resourceUploaderMap.clear();
    }

    /**
     * Returns a new uploader on each call without storing it; callers that want to find it later
     * by key must pass it to addResourceUploader.
     */
    public ResourceUploader createUploader(Activity activity, OPSUploadScene scene, String uploadKey){
        return new ResourceUploaderImpl(activity,  scene, uploadKey,
                ModulesManager.getDataBaseModule().getDataBase("OPS_RESOURCE"));
    }

    public ResourceCacheHelper getResourceCacheHelper() {
        return resourceCacheHelper;
    }

    public ResourceDownloadHelper createResourceDownloadHelper() {
        return new ResourceDownloadHelper( ModulesManager.getDataBaseModule().getDataBase("OPS_RESOURCE"));
    }

    public void addResourceUploader(String uploadKey, ResourceUploader resourceUploader){
        // The first uploader registered for a key wins: a second add with the same key is ignored
        // rather than replacing the first.
        if(resourceUploaderMap.containsKey(uploadKey)){
            return;
        }else{
            resourceUploaderMap.put(uploadKey,resourceUploader);
        }
    }

    public void removeResourceUploader(String uploadKey){
        if(!resourceUploaderMap.containsKey(uploadKey)){
            return;
        }
        // Only keys that are actually present reach this log and removal, so removing an unknown
        // key is silent.
        LogUtils.d(TAG,"removeResourceUploader uploadKey: "+uploadKey);
        resourceUploaderMap.remove(uploadKey);
    }

    public ResourceUploader getResourceUploader(String uploadKey){
        // Returns null for an unknown key, so callers must check the result before using it.
        if(!resourceUploaderMap.containsKey(uploadKey)){
            return null;
        }
        return resourceUploaderMap.get(uploadKey);
    }


}
