/*
 * Requests a web single-sign-on token for an access token by posting it to the member SSO endpoint
 * through the service call that ModulesManager supplies. The request finishes asynchronously in
 * the finish listener, which reports back to the caller's listener. A transport error is forwarded
 * unchanged. A general response that is not a success becomes its own exception, and only a
 * successful response has its "data" object parsed into an IGGSSOToken. Malformed JSON is reported
 * as error 115005 with detail 10 wrapping 5001.
 */
package com.syvitia.sdk.account.service;

import com.syvitia.sdk.account.ssotoken.IGGSSOToken;
import com.syvitia.sdk.bean.IGGGeneralResponse;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.cgi.builder.IGGServiceRequestAGBuilder;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web SSO Service
 */
public class IGGSessionServiceAGImpl implements IGGSessionService {

    private static final String TAG = "IGGSessionServiceAGImpl";
    // constructors

    public IGGSessionServiceAGImpl() {
    }

    /**
     * For each completed request the listener is called once, either with a non-occurred exception
     * and a token or with an exception and null.
     */
    @Override
    public void requestSSOToken(final String accessToken, final RequestSSOTokenListener listener) {
        LogUtils.d(TAG,"requets Web SSO Token.");
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);

        IGGServiceRequest.Builder builder = new IGGServiceRequestAGBuilder("/ums/member/sso_token")
                .heads(null)
                .parameters(params)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException e, String responseData) {
                        if(e.isOccurred()) {
                            LogUtils.d(TAG,"request is error:"+e.getReadableUniqueCode());
                            listener.onFinished(e,null);
                        }else {
                            try {
                                // The body is checked through IGGGeneralResponse first, so a
                                // server-side failure becomes an exception instead of a lookup of
                                // a "data" field that may be absent.
                                IGGGeneralResponse generalResponse = IGGGeneralResponse.generator(responseData);
                                if (generalResponse.isSuccess()){
                                    JSONObject dataObj = new JSONObject(responseData).getJSONObject("data");
                                    IGGSSOToken ssoToken = IGGSSOToken.createFormJson(accessToken, dataObj);
                                    listener.onFinished(IGGException.noneException(),ssoToken);
                                } else {
                                    listener.onFinished(generalResponse.createException(), null);
                                }
                            } catch (JSONException ex) {
                                LogUtils.e(TAG,"",ex);
                                LogUtils.d(TAG,"json data is invalid.");
                                // Any JSONException from the general response or the "data" lookup
                                // ends here, with the fixed 115005/10 code wrapping 5001 and a
                                // null token.
                                listener.onFinished(IGGException.exception("115005", "10").underlyingException(IGGException.exception("5001")),null);
                            }
                        }
                    }
                });

        // Dispatch returns at once with nothing, so callers must wait for the listener for the
        // result.
        ModulesManager.serviceFactory().getServiceCall().call(builder.build());
    }

}
