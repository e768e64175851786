/*
 * Collects the string error codes for push registration and unregistration, grouped by service.
 * Each six-digit code is "21", then a two-digit block for service and action (01 ADM register, 02
 * ADM unregister, 03 GCM register, 04 GCM unregister, 05 Getui register, 06 Getui unregister),
 * then a reason suffix from 01 to 06. The suffixes follow the same order in every block: unknown,
 * request params, request network, response, 400 and 500. For example, 210304 is the GCM register
 * response error.
 */
package com.syvitia.wrapper.sdk.push.error;

public interface IGGPushErrorCode {

    // 2101xx -> ADM Register
    String ADM_REGISTER_ERROR_FOR_UNKNOW = "210101";
    /**
     * Interface fields are implicitly public static final, so callers read these constants
     * directly without implementing the interface.
     */
    String ADM_REGISTER_ERROR_FOR_REQUEST_SERVER_PARAMS = "210102";
    String ADM_REGISTER_ERROR_FOR_REQUEST_SERVER_NETWORK = "210103";
    String ADM_REGISTER_ERROR_FOR_RESPONSE = "210104";
    String ADM_REGISTER_ERROR_FOR_400 = "210105";
    String ADM_REGISTER_ERROR_FOR_500 = "210106";

    // 2102xx -> ADM UnRegister
    String ADM_UNREGISTER_ERROR_FOR_UNKNOW = "210201";
    String ADM_UNREGISTER_ERROR_FOR_REQUEST_SERVER_PARAMS = "210202";
    String ADM_UNREGISTER_ERROR_FOR_REQUEST_SERVER_NETWORK = "210203";
    String ADM_UNREGISTER_ERROR_FOR_RESPONSE = "210204";
    String ADM_UNREGISTER_ERROR_FOR_400 = "210205";
    String ADM_UNREGISTER_ERROR_FOR_500 = "210206";


    // 2103xx -> GCM Register
    String GCM_REGISTER_ERROR_FOR_UNKNOW = "210301";
    String GCM_REGISTER_ERROR_FOR_REQUEST_SERVER_PARAMS = "210302";
    String GCM_REGISTER_ERROR_FOR_REQUEST_SERVER_NETWORK = "210303";
    String GCM_REGISTER_ERROR_FOR_RESPONSE = "210304";
    String GCM_REGISTER_ERROR_FOR_400 = "210305";
    String GCM_REGISTER_ERROR_FOR_500 = "210306";

    // 2104xx -> GCM UnRegister
    String GCM_UNREGISTER_ERROR_FOR_UNKNOW = "210401";
    String GCM_UNREGISTER_ERROR_FOR_REQUEST_SERVER_PARAMS = "210402";
    String GCM_UNREGISTER_ERROR_FOR_REQUEST_SERVER_NETWORK = "210403";
    String GCM_UNREGISTER_ERROR_FOR_RESPONSE = "210404";
    String GCM_UNREGISTER_ERROR_FOR_400 = "210405";
    String GCM_UNREGISTER_ERROR_FOR_500 = "210406";

    // 2105xx -> Getui Register
    String GETUI_REGISTER_ERROR_FOR_UNKNOW = "210501";
    String GETUI_REGISTER_ERROR_FOR_REQUEST_SERVER_PARAMS = "210502";
    String GETUI_REGISTER_ERROR_FOR_REQUEST_SERVER_NETWORK = "210503";
    String GETUI_REGISTER_ERROR_FOR_RESPONSE = "210504";
    String GETUI_REGISTER_ERROR_FOR_400 = "210505";
    String GETUI_REGISTER_ERROR_FOR_500 = "210506";

    // 2106xx -> Getui UnRegister
    String GETUI_UNREGISTER_ERROR_FOR_UNKNOW = "210601";
    String GETUI_UNREGISTER_ERROR_FOR_REQUEST_SERVER_PARAMS = "210602";
    String GETUI_UNREGISTER_ERROR_FOR_REQUEST_SERVER_NETWORK = "210603";
    String GETUI_UNREGISTER_ERROR_FOR_RESPONSE = "210604";
    String GETUI_UNREGISTER_ERROR_FOR_400 = "210605";
    String GETUI_UNREGISTER_ERROR_FOR_500 = "210606";



}
