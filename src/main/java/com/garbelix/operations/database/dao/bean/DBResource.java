package com.garbelix.operations.database.dao.bean;

/**
 * One stored resource of the resource storage: its id, the key it is fetched with, where its file
 * is, its type and review status, and until when it is valid.
 */
public class DBResource {

    /**
     * Primary key of OPS_RESOURCE; a save with the same id replaces the stored record.
     */
    public String resourceId;
    public String fileKey;
    /**
     * Stored as given; OPSResourceDao neither checks nor resolves it.
     */
    public String localPath;
    public String type;
    public String status;
    /**
     * Kept as text, like every column of OPS_RESOURCE.
     */
    public String validityPeriod;

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getValidityPeriod() {
        return validityPeriod;
    }

    public void setValidityPeriod(String validityPeriod) {
        this.validityPeriod = validityPeriod;
    }
}
