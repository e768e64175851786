/*
 * Shared constants for the passport flow: request codes for login and bind, the result codes that
 * IGGPassportWebViewActivity sets, and the Intent extra keys for its error code and token.
 */
package com.syvitia.wrapper.sdk.account.iggpassport;

/**
 * Passport 管理器
 *
 * 用于和assistant进行login和bind相关的请求
 *
 *
 */
public class IGGPassportLoginManager {

    private static final String TAG = "IGGPassportLoginManager";

    // api 版本
    public static final int VERSION = 1;

    // 请求登录的requestcode
    public static final int REQUEST_CODE_LOGIN = 0x4101;

    // 请求绑定的requestcode
    public static final int REQUEST_CODE_BIND = 0x4102;

    // 成功的resultcode
    public static final int RESULT_CODE_SUCEESS = 0x4201;

    // 失败或者异常的resultcode
    public static final int RESULT_CODE_FAILED = 0x4202;

    // 取消的resultcode
    public static final int RESULT_CODE_CANCEL = 0x4203;

    // 接受服务方返回的异常错误码
    public static final String KEY_EXCEPTION_CODE = "KEY_EXCEPTION_CODE";

    /**
     * Extra key under which the token from the result URL is returned; it is empty when the flow
     * is cancelled.
     */
    public static final String KEY_TOKEN = "IGG_PASSPORT_TOKEN";

    // 用户取消的code
    public static final int CANCEL_CODE = 1001;

    // 验证失败
    public static final int AUTH_FAILED_CODE = 1002;

}
