package com.syvitia.wrapper.sdk.realname.error;

/**
 * 实名认证错误码
 */
public interface IGGRealNameErrorCode {
    /**
     * 发送实名认证信息报错
     */
    String VERIFICATION_ERROR_FOR_UNKNOW = "290101";
    /**
     * 请求实名认证状态错误
     */
    String STATE_ERROR_FOR_UNKNOW = "290102";
    /**
     * 请求实名认证状态服务器异常(可能原因：网络错误、请求已超时等)
     */
    String STATE_ERROR_FOR_REQUEST_SERVER_NETWORK = "290103";
    /**
     * 请求实名认证状态远程数据错误
     */
    String STATE_ERROR_FOR_REMOTE_DATA = "290104";
}
