/*
 * Crop screen built on CropImageActivity. It saves its output under the resource storage media
 * path and returns the cropped file to the caller as a one-element PhotoModel list.
 */
package com.garbelix.resourcestorage.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbelix.cropper.CropImageActivity;
import com.garbelix.cropper.CropImageView;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.utils.Constant;
import com.garbelix.operations.utils.LogUtils;
import com.garbelix.photoselector.model.PhotoModel;

import java.util.ArrayList;

public class PhotoCropController extends CropImageActivity {
    public static final String CROP_TAG = "PhotoCropController";

    /**
     * Starts the crop screen for a result with request code PHOTO_SELECT_CROP, passing the chosen
     * photo serialized under IMAGE_RESOURCE; the caller gets the outcome in onActivityResult.
     */
    public static void startCrop(Activity activity, PhotoModel photoModel) {
        Intent intent = new Intent();
        intent.setClass(activity, PhotoCropController.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("IMAGE_RESOURCE",photoModel);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, Constant.PhotoUpload.PHOTO_SELECT_CROP);
    }

    @Override
    public void init(){
        super.init();
        // Assigned after super.init(), so the inherited save directory points at the module's
        // media path once base initialisation has run.
        savadirectory = ModulesManager.pathModule().getResourceStorageMediaPath();
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        LogUtils.d(CROP_TAG, "result.getUri(): " + result.getUri().getPath());

        // The cropped file's path becomes the original path of a new model with type image and id
        // 0. It is wrapped in an ArrayList because the receiver reads a list under the key
        // PhotoUploadController.
        PhotoModel photoModel = new PhotoModel();
        photoModel.setType("image");
        photoModel.setOriginalPath(result.getUri().getPath());
        photoModel.setId(0L);
        ArrayList<PhotoModel> resultArray = new ArrayList<PhotoModel>();
        resultArray.add(photoModel);

        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("PhotoUploadController", resultArray);
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }
}
