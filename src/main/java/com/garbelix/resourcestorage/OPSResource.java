package com.garbelix.resourcestorage;

import com.garbelix.resourcestorage.bean.OPSUploadType;

/*
 * 标识资源对象
 */

public class OPSResource {

    /**
     * Identifies a resource for download: id, download key and upload type.
     */
    public static final String TAG = "OPSResource";
    public String downloadKey;
    public String resourceId;
    public OPSUploadType type;

    /*
     * get resource downloadKey
     */
    public String getDownloadKey() {
        return downloadKey;
    }

    /*
     * get resource resourceId
     */
    public String getResourceId() {
        return resourceId;
    }

    /*
     * get resource type
     */
    public OPSUploadType getType() {
        return type;
    }

    /*
     * set resource downloadKey
     */
    public void setDownloadKey(String downloadKey) {
        this.downloadKey = downloadKey;
    }

    /*
     * set resource resourceId
     */
    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    /*
     * set resource type
     */
    public void setType(OPSUploadType type) {
        this.type = type;
    }


}
