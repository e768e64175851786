/*
 * Sends push-device registrations and message-status updates to the server through one
 * ILegacyServiceClient obtained from Factory when the service is built. registerDevice collects
 * caller values plus device, locale and carrier details into POST parameters and sends them with
 * per-device headers from IGGMobileDeviceRequestHeaders. AbstractGeneralRequestListener then turns
 * the client's exception code into one of three wrapper errors. markMessage posts a message id and
 * status with default headers and decides the outcome by parsing the JSON body itself. Results
 * reach callers through the listener interfaces declared here.
 */
package com.syvitia.wrapper.sdk.service;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.ILegacyServiceClient;
import com.syvitia.sdk.utils.factory.Factory;
import com.syvitia.util.LogUtils;
import com.syvitia.wrapper.sdk.error.IGGWrapperException;
import com.syvitia.wrapper.sdk.error.utils.IGGWrapperExceptionUtils;
import com.syvitia.wrapper.sdk.push.IGGPushNotificationHelper;
import com.syvitia.wrapper.sdk.service.request.IGGService;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.util.DeviceUtil;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 推送设备注册及消息标记服务
 */
public  class IGGMobileDeviceService extends IGGService {
    protected static final String TAG = "IGGMobileDeviceService";

    // 本地服务
    private final ILegacyServiceClient service;

    public IGGMobileDeviceService() {
        // Created once per instance and shared by both request methods.
        service = Factory.serviceFactory().createService();
    }

    /**
     * 注册推送设备接口
     *
     * @param context         上下文
     * @param gameId          游戏ID
     * @param deviceType      设备类型
     * @param deviceRegId     本次注册的regId
     * @param oldDeviceRegId  上次注册的regId
     * @param iggId           用户IGG ID
     * @param adId            广告推广的ID(可以没有)
     * @param listener        设备注册结果监听器
     */
    public void registerDevice(Context context, String gameId, String deviceType,
                               String deviceRegId, String oldDeviceRegId, String iggId, String adId,
                               final DeviceRegistrationListener listener) {

        // Every key except d_old_regid is put unconditionally, even when its value is null.
        final HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("d_type", deviceType);
        parameters.put("iggid", iggId);
        Log.i(TAG, "g_id value: " + gameId);
        parameters.put("g_id", gameId);
        Log.i(TAG, "d_regid value: " + deviceRegId);
        parameters.put("d_regid", deviceRegId);
        Log.i(TAG, "d_old_regid value: " + oldDeviceRegId);
        // Sent only for a non-empty previous id, so a first registration with null or "" omits the
        // key entirely.
        if (!TextUtils.isEmpty(oldDeviceRegId)) {
            parameters.put("d_old_regid", oldDeviceRegId);
        }
        Log.i(TAG, "tz_timezone value: " + DeviceUtil.getTimeZoneOffset());
        // Concatenated with an empty string to store the offset as text.
        parameters.put("tz_timezone", "" + DeviceUtil.getTimeZoneOffset());
        Log.i(TAG, "d_country value: " + DeviceUtil.getCountryCode(context).toUpperCase(Locale.US));
        // Uppercased with Locale.US so the value does not shift with the device's default locale,
        // e.g. Turkish casing rules for i.
        parameters.put("d_country", DeviceUtil.getCountryCode(context).toUpperCase(Locale.US));
        Log.e(TAG, "d_language: " + DeviceUtil.getLanguage(context).toUpperCase(Locale.US));
        parameters.put("d_language", DeviceUtil.getLanguage(context).toUpperCase(Locale.US));
        if (null == context) Log.e(TAG, "context value: null "  );
        Log.i(TAG, "IGGID value: " + iggId);
        // nickname carries the same value as iggid.
        parameters.put("nickname", iggId);
        Log.i(TAG, "d_adid value:" + adId);
        parameters.put("d_adid", adId);
        Log.i(TAG, "d_serial_id: " + DeviceUtil.getDeviceSerial());
        parameters.put("d_serial_id", DeviceUtil.getDeviceSerial());
        Log.i(TAG, "d_model: " + Build.MODEL );
        parameters.put("d_model", Build.MODEL );
        // These defaults are kept when a telephony call below throws, so the request still goes
        // out with empty operator fields.
        String operatorCode = "";
        String d_operator_name = "";
        // Dereferences context, so callers must pass a non-null one.
        TelephonyManager operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        Log.i(TAG, "d_manufacturer: " + Build.MANUFACTURER );
        parameters.put("d_manufacturer", Build.MANUFACTURER );
        Log.i(TAG, "d_os_version: " + Build.VERSION.RELEASE );
        parameters.put("d_os_version", Build.VERSION.RELEASE );
        // Each lookup has its own try, so one failing does not blank the other.
        try {
            operatorCode = operator.getSimOperator();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        Log.i(TAG, "d_operator_code: " + operatorCode );
        parameters.put("d_operator_code", operatorCode);
        try {
            d_operator_name = operator.getNetworkOperatorName();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        Log.i(TAG, "d_operator_name: " + d_operator_name );
        parameters.put("d_operator_name", d_operator_name );

        String api = IGGURLHelper.getDeviceRegisterAPI("/api/register_device.php");
        // Each failure branch wraps the client's exception as the underlying cause of a
        // registration error; listener is called on every path, so it must be non-null.
        service.postRequest(api, parameters,new IGGMobileDeviceRequestHeaders(context), new AbstractGeneralRequestListener() {
            @Override
            protected void onSuccess() {
                listener.onDeviceRegistrationFinished(IGGWrapperException.noneException());
            }

            @Override
            protected void onErrorForRequestServerNetwork(IGGException exception) {
                listener.onDeviceRegistrationFinished(
                        IGGWrapperException.exception("211002", "32")
                                .underlyingException(IGGWrapperException.exception(exception)));
            }

            @Override
            protected void onErrorForRemoteData(IGGException exception) {
                listener.onDeviceRegistrationFinished(
                        IGGWrapperException.exception("211003", "20")
                                .underlyingException(IGGWrapperException.exception(exception)));
            }

            @Override
            protected void onErrorForUnknow(IGGException exception) {
                listener.onDeviceRegistrationFinished(
                        IGGWrapperException.exception("211001", "10")
                                .underlyingException(IGGWrapperException.exception(exception)));
            }
        });
    }

    /** 设备注册结果监听器 */
    public interface DeviceRegistrationListener {

        /**
         * Receives the result of registerDevice; IGGWrapperException.noneException() signals
         * success.
         */
        void onDeviceRegistrationFinished(IGGWrapperException exception);
    }

    /**
     * Receives the outcome of markMessage; a none exception signals success.
     */
    public interface MessageMarkingListener {

        void onMessageMarkingFinished(IGGWrapperException exception);
    }

    /**
     * 业务服务请求通用监听
     */
    private abstract class AbstractGeneralRequestListener implements ILegacyServiceClient.GeneralRequestListener {
        @Override
        public void onGeneralRequestFinished(IGGException exception, Integer statusCode,
                                             String responseString) {
            // exception must be non-null, since success is detected by isOccurred() returning
            // false. E.g. code 6000 goes to the network branch and 5001 to the remote-data branch;
            // any code other than 4000, 5000, 5001 or 6000 ends in onErrorForUnknow.
            if (exception.isOccurred()) {
                switch (exception.getCodeInteger()) {
                    case 4000:
                    case 6000:
                        onErrorForRequestServerNetwork(exception);
                        break;
                    case 5000:
                    case 5001:
                        onErrorForRemoteData(exception);
                        break;
                    default:
                        onErrorForUnknow(exception);
                        break;
                }
            } else {
                onSuccess();
            }
        }

        /** 请求成功 */
        protected abstract void onSuccess();

        /** 服务器网络错误 */
        protected abstract void onErrorForRequestServerNetwork(IGGException exception);

        /** 服务器数据错误 */
        protected abstract void onErrorForRemoteData(IGGException exception);

        /** 未知错误 */
        protected abstract void onErrorForUnknow(IGGException exception);

    }

    /** 推送注册请求头 */
    public static class IGGMobileDeviceRequestHeaders implements HTTPRequestHeadersDelegate {

        private static final String TAG = "PushRequestHeaders";
        private Context context;
        private IGGPushNotificationHelper helper;

        /**
         * Keeps the context so headers can be built on each request.
         */
        public IGGMobileDeviceRequestHeaders(Context context) {
            this.context = context;
            helper = new IGGPushNotificationHelper();
        }

        @Override
        public HashMap<String, String> getHeaders() {
            // A fresh map on each call. If the UIID lookup throws, the map comes back empty; if
            // only the UDID lookup throws, it holds just IGG-UIID.
            HashMap<String, String> headerList = new HashMap<String, String>();

            try {
                headerList.put("IGG-UIID", helper.getPushUIID(this.context));
                headerList.put("IGG-UDID", helper.getPushUDID(this.context));
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }

            return headerList;
        }
    }

    /**
     * Maps a wrapper exception's numeric code to the same registration errors as
     * AbstractGeneralRequestListener, e.g. code "6000" gives 211002 with 32. The underlying
     * exception is rebuilt from the code string alone.
     */
    private IGGWrapperException exceptionWithRegisterDevice(IGGWrapperException exception) {
        String temCode = exception.getCode();
        IGGWrapperException igge = IGGWrapperException.exception(temCode);
        int codeInt = com.garbelix.operations.migrate.utils.safelang.Integer.parseIntSafety(temCode);
        switch (codeInt) {
            case 4000:
            case 6000:
                return IGGWrapperException.exception("211002", "32")
                        .underlyingException(igge);
            case 5000:
                return IGGWrapperException.exception("211003", "20")
                        .underlyingException(igge);
            case 5001:
                return IGGWrapperException.exception("211003", "20")
                        .underlyingException(igge);
            default:
                return IGGWrapperException.exception("211001", "10")
                        .underlyingException(igge);
        }
    }

    /**
     * Posts the message id as qid and the status as q_status; listener must be non-null.
     */
    public void markMessage(Context context, String msgId, String status, final MessageMarkingListener listener) {
        Log.i(TAG, String.format("Mark state of message %s with %s", msgId, status));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("qid", msgId);
        params.put("q_status", status);
        String api = com.syvitia.sdk.utils.common.IGGURLHelper.getDeviceRegisterAPI("/api/set_msg_opened.php");
        ILegacyServiceClient.GeneralRequestListener requestListener =
                new ILegacyServiceClient.GeneralRequestListener() {
                    @Override
                    public void onGeneralRequestFinished(IGGException exception, Integer statusCode, String responseString) {

                        // The exception argument is not consulted; the outcome comes only from
                        // responseString, so a failed request whose body is not JSON lands in the
                        // catch.
                        try {
                            LogUtils.d(TAG, "responseString: " + responseString);
                            JSONObject json = new JSONObject(responseString);
                            // getString coerces non-string values, so a numeric errCode of 0 also
                            // reads as "0".
                            String errCode = json.getString("errCode");
                            // E.g. {"errCode":"0","result":{"return":{"success":"1"}}} reports no
                            // error; any other success value gives 211203 with 101.
                            if (TextUtils.equals("0", errCode)) {
                                JSONObject response = json.getJSONObject("result").getJSONObject("return");
                                String success = response.getString("success");
                                if (success.equals("1")) {
                                    listener.onMessageMarkingFinished(IGGWrapperException.noneException());
                                } else {
                                    listener.onMessageMarkingFinished(IGGWrapperExceptionUtils.instantiatedIGGException(
                                            "211203", "10", 101));
                                }
                            } else {
                                // A non-zero errCode becomes the numeric argument of 211201, e.g.
                                // errCode "5" gives 5.
                                listener.onMessageMarkingFinished(IGGWrapperExceptionUtils
                                        .instantiatedIGGException("211201",
                                                "10", com.garbelix.operations.migrate.utils.safelang.Integer.parseIntSafety(errCode)));
                            }

                        }
                        catch (Exception e) {
                            // Missing keys, a body that is not a JSON object, or any other
                            // exception raised above all report 211202 with 301.
                            LogUtils.e("", "", e);
                            listener.onMessageMarkingFinished(IGGWrapperExceptionUtils.instantiatedIGGException(
                                    "211202", "20", 301));
                        }
                    }
                };
        // Uses default headers, unlike the per-device headers registerDevice sends.
        service.postRequest(api, params,new IGGDefaultRequestHeaders(), requestListener);

    }

    public interface DeviceListener{
        void onSuccessListener(IGGWrapperException exception, String regId, String adID);
    }

    public interface DeviceUnregistrationListener {

        void onDeviceUnregistrationFinished(IGGWrapperException exception);
    }
}
