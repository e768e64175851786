package com.garbelix.resourcestorage;

import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.resourcestorage.listener.ResourceUploadListener;

import java.util.List;

/**
 * The resource uploader: the type OPSResourceStorage.getUploader hands to the game and
 * PhotoUploadController finds by its upload key in ResourceStorageModule.
 */
public interface ResourceUploader {

    /**
     * Set this before upload(), since reports about each photo go to whichever listener is set
     * when they are made.
     */
    void setResourceUploadListener(ResourceUploadListener listener);

    /**
     * Uploads the media a picker returned; a null list means the pick was cancelled.
     */
    void upload(List<PhotoModel> media);
}
