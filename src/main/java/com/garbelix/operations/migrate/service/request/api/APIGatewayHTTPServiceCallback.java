/*
 * Wraps another HTTPServiceCallback so that every response and connection error is passed to it
 * first, then inspects HTTP 401 responses for API gateway signature errors. A JSON body with type
 * "api_gateway" and the date error code calls the Handler's onInvalidDate. The missing-signature,
 * signature-mismatch and unknown-username codes only log the configured token and a masked secret
 * key. When the wrapped callback is null, nothing is forwarded or inspected.
 */
package com.garbelix.operations.migrate.service.request.api;

import com.garbelix.operations.migrate.service.network.http.HTTPException;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;
import com.garbelix.operations.migrate.utils.Log;
import com.garbelix.operations.migrate.utils.SensitiveUtils;

import org.json.JSONObject;

public class APIGatewayHTTPServiceCallback implements HTTPServiceCallback {

    /**
     * Notified when the gateway rejects the signed Date header.
     */
    public interface Handler {

        void onInvalidDate();
    }

    public static final String TAG = "APIGatewayHTTPCallback";

    public static final String RESPONSE_BODY_TYP = "api_gateway"; // 返回结果中提示错误信息类型
    public static final int HTTP_UNAUTHORIZED_CODE = 401; // 响应code
    public static final long HTTP_SIGNATURE_DATE_ERROR_CODE = 80000001; // 签名时间错误
    public static final long HTTP_USERNAME_OR_SIGNATURE_MISSING_ERROR_CODE = 80000003; // 缺失用户名或签名
    public static final long HTTP_SIGNATURE_NOT_SAME_ERROR_CODE = 80000007; // 签名不相同
    public static final long HTTP_FAILED_TO_RETRIEVE_CREDENTIAL_BY_USERNAME_ERROR_CODE = 80000006; // 用户名无效

    public HTTPServiceCallback original;

    public Handler handler;

    public APIGatewayConfigProxy apiGatewayConfig;


    public APIGatewayHTTPServiceCallback(HTTPServiceCallback original,
                                  Handler handler, APIGatewayConfigProxy config) {
        this.original = original;
        this.handler = handler;
        this.apiGatewayConfig = config;
    }

    @Override
    public void onResponse(HTTPRequest request, HTTPResponse response) {
        // The original callback runs before any inspection, so parsing failures below are caught
        // and logged without affecting delivery to it.
        if (original != null) {
            original.onResponse(request, response);
            try {
                // Only a 401 with a body is examined; other codes, and bodies lacking type or
                // code, end here silently.
                if (response.getCode() != HTTP_UNAUTHORIZED_CODE) {
                    return;
                }
                if (response.getBody() == null) {
                    return;
                }
                String body = response.getBody().getString();
                Log.e(TAG, "response :" + body);
                // A body that is not a JSON object throws here and lands in the catch below.
                JSONObject responseJSON = new JSONObject(body);
                if (responseJSON.isNull("type")) {
                    return;
                }
                String type = responseJSON.getString("type");
                if (!RESPONSE_BODY_TYP.equals(type)) {
                    return;
                }
                if (responseJSON.isNull("code")) {
                    return;
                }
                // For example, {"type":"api_gateway","code":80000001} reaches onInvalidDate, while
                // code 80000007 reaches the logging branch.
                long code = responseJSON.getLong("code");
                if (HTTP_SIGNATURE_DATE_ERROR_CODE == code) {
                    if (handler != null) {
                        handler.onInvalidDate();
                    }
                } else if (HTTP_USERNAME_OR_SIGNATURE_MISSING_ERROR_CODE == code
                        || HTTP_SIGNATURE_NOT_SAME_ERROR_CODE == code
                        || HTTP_FAILED_TO_RETRIEVE_CREDENTIAL_BY_USERNAME_ERROR_CODE == code) {
                    if (apiGatewayConfig == null) {
                        Log.e(TAG, "API Gate Way config is null, is SDK inited?");
                    } else {
                        // The secret key is masked before it is logged.
                        String key = SensitiveUtils.mask(apiGatewayConfig.getSecretKey());
                        Log.e(TAG, "Game ID:" + apiGatewayConfig.getToken()
                                + ", Key:" + key + ", Please check that they are configured correctly!");
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }
    }

    @Override
    public void onConnectionError(HTTPRequest request, HTTPException error) {
        if (original != null) {
            original.onConnectionError(request, error);
        }
    }

}
