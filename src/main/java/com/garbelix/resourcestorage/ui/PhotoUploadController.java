/*
 * Photo picker activity that reads an uploader key from its launch intent and asks for storage
 * read permission before loading photos. It then passes the user's choice to the ResourceUploader
 * registered under that key. A finished selection is copied into the media path by a task on
 * ExcutorUtils before upload. A photo reported through onPhotoSelected is cropped first and
 * returns via onActivityResult. Cancelling uploads null. uploadPhotos always finishes the
 * activity, and a denied permission finishes it without uploading.
 */
package com.garbelix.resourcestorage.ui;

import com.garbelix.resourcestorage.ResourceUploader;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.utils.Constant;
import com.garbelix.operations.utils.ExcutorUtils;
import com.garbelix.operations.utils.LogUtils;
import com.garbelix.operations.utils.easypermission.EasyPermission;
import com.garbelix.operations.utils.easypermission.EasyPermissionResult;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.photoselector.ui.PhotoSelectorBaseActivity;
import com.garbelix.photoselector.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class PhotoUploadController extends PhotoSelectorBaseActivity {
    public static final String UPLOAD_TAG = "PhotoUploadController";

    public EasyPermission easyPermission;
    public String uploadKey;
    public String appDirectory;

    /**
     * Launches with mode string 0 in the TYPE extra, while launchMultiple passes 3; both leave the
     * remaining extras to launchWithKey.
     */
    public static void launchSingle(Activity activity, String uploadKey) {
        PhotoUploadController.launchWithKey(activity, "0", uploadKey);
    }

    public static void launchMultiple(Activity activity, String uploadKey) {
        PhotoUploadController.launchWithKey(activity, "3", uploadKey);
    }

    /**
     * The selection limit, mode and uploader key travel as intent extras. The activity is started
     * without a request code, so the caller sees the chosen photos only through the
     * ResourceUploader found by that key.
     */
    public static void launchWithKey(Activity activity, String model, String uploadKey) {
        Intent intent = new Intent();
        intent.setClass(activity, PhotoUploadController.class);
        intent.putExtra("limit_select_count", Constant.PhotoUpload.LIMIT_COUNT);
        intent.putExtra("TYPE", model);
        intent.putExtra("UPLOADER_KEY", uploadKey);
        activity.startActivity(intent);
    }

    /**
     * After the base init, appDirectory and uploadKey are filled from the module and the intent;
     * both must be set before any upload, since uploadPhotos and save2AppPath read them.
     */
    @Override
    public void init(){
        super.init();
        LogUtils.d(UPLOAD_TAG, "init");
        appDirectory = ModulesManager.pathModule().getResourceStorageMediaPath();
        uploadKey = getIntent().getStringExtra("UPLOADER_KEY");
        LogUtils.d(UPLOAD_TAG,"uploadKey:" + uploadKey);
        LogUtils.d(UPLOAD_TAG,"appDirectory:" + appDirectory);
        requestStoragePermission();
        ImageLoaderHelper.initImageLoader(this);
    }

    /**
     * A cancel still calls the uploader, with null instead of a list, so the uploader is told
     * about it; the activity then finishes.
     */
    @Override
    public void onPhotoSelectCancel() {
        super.onPhotoSelectCancel();
        uploadPhotos(null);
    }

    /**
     * save2AppPath runs inside a task handed to ExcutorUtils, and the copied list, not the
     * original selection, is what gets uploaded. uploadPhotos, and with it finish(), is called
     * from that same task.
     */
    @Override
    public void onPhotoSelectFinish(final ArrayList<PhotoModel> photos) {
        super.onPhotoSelectFinish(photos);
        ExcutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<PhotoModel> savedPhotos = save2AppPath(photos, appDirectory);
                uploadPhotos(savedPhotos);
            }
        });
    }

    /**
     * Hands the photo to the crop screen; an upload happens only if the crop later returns
     * RESULT_OK to onActivityResult.
     */
    @Override
    public void onPhotoSelected(PhotoModel photoModel) {
        super.onPhotoSelected(photoModel);
        PhotoCropController.startCrop(this, photoModel);
    }

    /**
     * Forwards permission results to the EasyPermission helper, which then fires the callbacks set
     * in requestStoragePermission; the null check covers a result arriving before init has created
     * it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (easyPermission != null) {
            easyPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful crop is handled, so a cancelled crop leaves the picker open with
        // nothing uploaded. The list is read under the same key that PhotoCropController writes.
        if(Constant.PhotoUpload.PHOTO_SELECT_CROP == requestCode && RESULT_OK == resultCode){
            ArrayList<PhotoModel> photoModels = (ArrayList<PhotoModel>)data.getExtras().getSerializable("PhotoUploadController");
            uploadPhotos(photoModels);
        }
    }

    /**
     * With no uploader registered for uploadKey, the selection is dropped, yet the activity still
     * finishes.
     */
    private void uploadPhotos(ArrayList<PhotoModel> selected) {
        ResourceUploader resourceUploader = ModulesManager.getResourceStorageModule().getResourceUploader(uploadKey);
        if (resourceUploader != null) {
            resourceUploader.upload(selected);
        }
        finish();
    }

    /**
     * Sets up the helper for READ_EXTERNAL_STORAGE with REQUEST_CODE_ASK_PERMISSIONS. Photo data
     * loads through initPhotoData only when access is granted, and both dismissal callbacks close
     * the activity without uploading.
     */
    private void requestStoragePermission() {
        easyPermission = new EasyPermission();
        easyPermission.setContext(this);
        easyPermission.setRequestCode(Constant.PhotoUpload.REQUEST_CODE_ASK_PERMISSIONS);
        easyPermission.setPerms(Manifest.permission.READ_EXTERNAL_STORAGE);
        easyPermission.setResult(new EasyPermissionResult() {
            @Override
            public void onPermissionsAccess(int requestCode) {
                super.onPermissionsAccess(requestCode);
                initPhotoData();
                LogUtils.i(UPLOAD_TAG, "onPermissionsAccess");
            }

            @Override
            public boolean onDismissAsk(int requestCode, List<String> perms) {
                LogUtils.i(UPLOAD_TAG, "onPermissionsDismissAsk");
                PhotoUploadController.this.finish();
                return true;
            }

            @Override
            public void onPermissionsDismiss(int requestCode, List<String> perms) {
                super.onPermissionsDismiss(requestCode, perms);
                LogUtils.i(UPLOAD_TAG, "onPermissionsDismiss");
                PhotoUploadController.this.finish();
            }
        });

        easyPermission.requestPermission();
    }
}
