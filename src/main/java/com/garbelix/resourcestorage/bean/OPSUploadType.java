package com.garbelix.resourcestorage.bean;

/*
 * 上传资源类型
 */
public enum OPSUploadType {
    /*
     * image type
     */
    Image,

}
