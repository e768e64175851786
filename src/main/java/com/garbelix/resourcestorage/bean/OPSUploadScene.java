package com.garbelix.resourcestorage.bean;

/*
 *  上传场景
 */
public enum OPSUploadScene {

    /*
     * 不分场景
     */
    None,
    /*
     *头像上传
     */
    AvatarUpload,
    /*
     * 聊天图片上传
     */
    ChatImageUpload
}
