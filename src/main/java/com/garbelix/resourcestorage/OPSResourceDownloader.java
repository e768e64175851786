/*
 * Downloads one resource by its id and download key, reporting to a registered listener.
 */
package com.garbelix.resourcestorage;

import com.garbelix.resourcestorage.listener.ResourceDownloadListener;

public interface OPSResourceDownloader {
    void setResourceUploadListener(ResourceDownloadListener listener);
    void start(String resourceId, String downloadKey);

}
