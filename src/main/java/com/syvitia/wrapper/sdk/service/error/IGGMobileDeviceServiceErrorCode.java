/*
 * Holds the string error codes for two SDK operations: device registration uses the 2110xx range
 * and message marking uses the 2112xx range. The block comment before each group pairs every code
 * with its Chinese description.
 */
package com.syvitia.wrapper.sdk.service.error;

public interface IGGMobileDeviceServiceErrorCode {
    /** 
     * REGISTER_DEVICE enum0 @{
     *   "211001": "未知原因导致失败", 
     *   "211002": "网络连接出错", 
     *   "211003": "服务器返回错误"
     * }, 
     */
    public static final String REGISTER_DEVICE_ERROR_FOR_UNKNOW             = "211001";
    public static final String REGISTER_DEVICE_ERROR_FOR_REQUEST_SERVER_NETWORK  = "211002";
    public static final String REGISTER_DEVICE_ERROR_FOR_REMOTE_DATA  = "211003";
    /** 
     * MARK_MESSAGE_ERROR enum1@{
     *   "211201" : "未知原因导致失败",
     *   "211202" : "服务器返回错误" 
     *   "211203" : "数据解析失败" 
     * },
     */

    public static final String MARK_MESSAGE_ERROR_FOR_UNKNOW                   = "211201";
    public static final String MARK_MESSAGE_ERROR_FOR_REMOTE_DATA              = "211202";
    /**
     * Although its name says only "fail", this is the code the list above describes as a
     * data-parsing failure.
     */
    public static final String MARK_MESSAGE_ERROR_FOR_FAIL                     = "211203";
}
