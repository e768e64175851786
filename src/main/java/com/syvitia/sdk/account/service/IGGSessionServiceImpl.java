/*
 * Requests a web single-sign-on token from the client web SSO endpoint with a POST carrying the
 * access token, dispatched through a freshly created IGGSDKServiceCall. The result goes
 * asynchronously to the listener. When the request layer reports no error, the response is parsed
 * right away: its "data" object becomes an IGGSSOToken. A missing or malformed "data" object is
 * reported as error 115005 with detail 10 wrapping 5001.
 */
package com.syvitia.sdk.account.service;

import com.syvitia.sdk.account.ssotoken.IGGSSOToken;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.cgi.builder.IGGServiceRequestUMSBuilder;
import com.syvitia.sdk.service.request.prefixe.IGGSDKServiceCall;
import com.syvitia.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web SSO Service
 */
public class IGGSessionServiceImpl implements IGGSessionService {

    private static final String TAG = "IGGSessionServiceImpl";
    // constructors

    public IGGSessionServiceImpl() {
    }

    @Override
    public void requestSSOToken(final String accessToken, final RequestSSOTokenListener listener){
        LogUtils.d(TAG,"requets Web SSO Token.");
        Map<String,String> params = new HashMap<>();
        params.put("access_token",accessToken);
        IGGServiceRequest.Builder builder = new IGGServiceRequestUMSBuilder("/client/web_sso_token")
                .heads(null)
                .parameters(params)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException e, String responseData) {
                        // A transport or server error from the request layer is forwarded as it
                        // is, with no token.
                        if(e.isOccurred()) {
                            LogUtils.d(TAG,"request is error:"+e.getReadableUniqueCode());
                            listener.onFinished(e,null);
                        }else {
                            try {
                                // No success flag in the body is checked here; getJSONObject
                                // throws JSONException when "data" is absent or not an object, and
                                // the catch below handles it.
                                JSONObject dataObj = new JSONObject(responseData).getJSONObject("data");
                                IGGSSOToken ssoToken = IGGSSOToken.createFormJson(accessToken, dataObj);
                                listener.onFinished(IGGException.noneException(),ssoToken);
                            } catch (JSONException ex) {
                                LogUtils.e(TAG,"",ex);
                                LogUtils.d(TAG,"json data is invalid.");
                                listener.onFinished(IGGException.exception("115005", "10").underlyingException(IGGException.exception("5001")),null);
                            }
                        }
                    }
                });

        // Each request gets a new IGGSDKServiceCall; the call returns at once and the result
        // arrives through the finish listener.
        new IGGSDKServiceCall().call(builder.build());
    }

}
