/*
 * Holds one stored resource as returned by the storage service and converts it into the public
 * models. setMaxAge turns a relative lifetime in seconds into an absolute expiry in epoch seconds,
 * and isValidityPeriod compares the current time against that expiry. setStatus maps the server's
 * status text to OPSResourceStatus and keeps the raw text. getOPSResource and getOPSResourceTask
 * each copy a different subset of fields into a new object.
 */
package com.garbelix.resourcestorage.bean;

import com.garbelix.operations.utils.LogUtils;
import com.garbelix.resourcestorage.OPSResource;
import com.garbelix.resourcestorage.OPSResourceTask;

public class OPSResourcePack {

    public final static String TAG = "OPSResource";
    public String fileKey;
    public String localPath;
    public String resourceId;
    public OPSResourceStatus status;
    public String statusStr;
    public OPSUploadType type;
    public String uniqueIdentifier;
    public String validityPeriod;

    private void setStatusStr(String value) {
        this.statusStr = value;
    }

    /**
     * Expiry is now plus maxAge, in whole seconds: maxAge "600" at now 1000 gives "1600". A null
     * or non-integer maxAge falls back to 180 seconds, so "abc" at now 1000 gives "1180".
     */
    private String computeExpiry(String maxAge) {
        int maxAgeTime = 0;
        try {
            maxAgeTime = Integer.valueOf(maxAge);
        } catch (Exception e) {
            LogUtils.d(TAG, "time is error", e);
            maxAgeTime = 3 * 60;
        }
        long currentTime = System.currentTimeMillis() / 1000;
        long validityPeriodTime = maxAgeTime + currentTime;
        LogUtils.d(TAG, "getValidityPeriod nowTime= " + currentTime + " ; validity= " + validityPeriodTime);
        return String.valueOf(validityPeriodTime);
    }

    /**
     * 获取资源下载用的 file key
     */
    public String getFileKey() {
        return fileKey;
    }

    public String getLocalPath() {
        return localPath;
    }

    /**
     * The resource's download key is taken from fileKey; uniqueIdentifier, status and localPath
     * are not copied.
     */
    public OPSResource getOPSResource() {
        OPSResource resource = new OPSResource();
        resource.setType(this.type);
        resource.setResourceId(this.resourceId);
        resource.setDownloadKey(this.fileKey);
        return resource;
    }

    /**
     * get resource task
     */
    public OPSResourceTask getOPSResourceTask() {
        // The task id comes from uniqueIdentifier, not resourceId, and progress stays unset.
        OPSResourceTask task = new OPSResourceTask();
        task.setType(this.type);
        task.setLocalPath(this.localPath);
        task.setId(this.uniqueIdentifier);
        task.setStatus(this.status);
        return task;
    }

    public String getResourceId() {
        return resourceId;
    }

    public OPSResourceStatus getStatus() {
        return status;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public OPSUploadType getType() {
        return type;
    }

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    /**
     * 拉图片url的时效  秒级
     * validityPeriod = currentTime+ "max_age"
     */
    public String getValidityPeriod() {
        return validityPeriod;
    }

    /**
     * 通过当前时间与url时效对比  判断这个url现在是否有效
     *
     * @return true 此url已失效   false 此url尚且有效
     */
    public boolean isValidityPeriod() {
        // Returns true when the link has expired. Both sides are in whole seconds, matching
        // computeExpiry; a null or unparseable validityPeriod stays 0, so the result is then true
        // for any current time.
        long nowTime = System.currentTimeMillis() / 1000;
        int validityPeriodTime = 0;
        try {
            validityPeriodTime = Integer.valueOf(validityPeriod);
        } catch (Exception e) {
            LogUtils.d(TAG, "time is error", e);
        }
        LogUtils.d(TAG, "getValidityPeriod nowTime= " + nowTime + " ; validityPeriodTime= " + validityPeriodTime);
        return nowTime > validityPeriodTime;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * Takes a relative lifetime, whereas setValidityPeriod stores an absolute expiry as given.
     */
    public void setMaxAge(String maxAge) {
        this.validityPeriod = computeExpiry(maxAge);
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setStatus(String status) {
        setStatusStr(status);
        // Matching is exact and case-sensitive: "pass" gives Pass, "review" gives Review, and
        // anything else, including "PASS" or null, gives Block.
        if ("pass".equals(status)) {
            this.status = OPSResourceStatus.Pass;
        } else if ("review".equals(status)) {
            this.status = OPSResourceStatus.Review;
        } else {
            this.status = OPSResourceStatus.Block;
        }
    }

    public void setType(OPSUploadType type) {
        this.type = type;
    }

    public void setUniqueIdentifier(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    public void setValidityPeriod(String validityPeriod) {
        this.validityPeriod = validityPeriod;
    }
}
