package com.garbelix.resourcestorage;

import com.garbelix.resourcestorage.bean.OPSResourceStatus;
import com.garbelix.resourcestorage.bean.OPSUploadType;

/*
 * 资源信息模型
 */
public class OPSResourceTask {

    /**
     * Progress is a string, not a number; callers parse it if needed.
     */
    public String id;
    public String localPath;
    public String progress;
    public OPSResourceStatus status;
    public OPSUploadType type;

    /*
     * get resource id
     */
    public String getId() {
        return id;
    }

    /*
     * get resource local path
     */
    public String getLocalPath() {
        return localPath;
    }

    /*
     * get  resource upload progress
     */
    public String getProgress() {
        return progress;
    }

    /*
     * get resource check status
     */
    public OPSResourceStatus getStatus() {
        return status;
    }

    /*
     * get resource type
     */
    public OPSUploadType getType() {
        return type;
    }

    /*
     * set resource id
     */
    public void setId(String id) {
        this.id = id;
    }

    /*
     * set resource local path
     */
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /*
     * set resource  upload progress
     */
    public void setProgress(String progress) {
        this.progress = progress;
    }

    /*
     * set resource check Status
     */
    public void setStatus(OPSResourceStatus status) {
        this.status = status;
    }

    /*
     * set resource type
     */
    public void setType(OPSUploadType type) {
        this.type = type;
    }
}
