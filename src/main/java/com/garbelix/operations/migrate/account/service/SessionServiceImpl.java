/*
 * Fetches a web SSO token for an access token from the client web SSO-token endpoint and hands the
 * result to a listener. After the transport check, the callback reads the response's data object
 * directly and does not look at an error code. The request is sent through a newly created
 * ServiceCall.
 */
package com.garbelix.operations.migrate.account.service;

import com.garbelix.operations.migrate.account.ssotoken.SSOToken;
import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.migrate.service.request.cgi.ServiceRequest;
import com.garbelix.operations.migrate.service.request.cgi.builder.ServiceRequestUMSBuilder;
import com.garbelix.operations.migrate.service.request.prefixe.ServiceCall;
import com.garbelix.operations.migrate.utils.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionServiceImpl implements ISessionService {

    public final static String TAG = "SessionServiceImpl";

    /**
     * Calls the listener once per response: with the transport exception, with a fixed parse-error
     * exception, or with an SSOToken and no exception.
     */
    @Override
    public void requestSSOToken(String accessToken, final RequestSSOTokenListener listener) {
        Log.d(TAG, "requets Web SSO Token.");

        HashMap<String, String> parameters = new HashMap<String, String>();
        {
            parameters.put("access_token", accessToken);
        }

        ServiceRequest.Builder builder = new ServiceRequestUMSBuilder("/client/web_sso_token").heads(null).parameters(parameters)
                .method(ServiceRequest.RequestMethod.POST)
                .requestFinishListener(new ServiceRequest.ServiceRequestFinishListener() {
                    @Override
                    public void onFinished(GPCException e, String responseJsonString) {
                        if (e.isOccurred()) {
                            Log.d(TAG, "request is error.");

                            e.printReadableUniqueCode();
                            listener.onFinished(e, null);
                            return;
                        }

                        try {
                            // A body without a data object, such as an error reply, throws here
                            // and ends up in the parse-error branch below.
                            JSONObject jsonData = new JSONObject(responseJsonString).getJSONObject("data");
                            // If data holds both web_sso_token and sso_token, the latter wins
                            // inside createFormJson.
                            SSOToken ssoToken = SSOToken.createFormJson(accessToken, jsonData);

                            listener.onFinished(GPCException.noneException(), ssoToken);
                        } catch (JSONException e1) {
                            Log.e(TAG, "", e1);
                            Log.d(TAG, "json data is invalid.");

                            listener.onFinished(GPCException.exception("115005", "10").underlyingException(GPCException.exception("5001")), null);
                        }
                    }
                });

        ServiceRequest serviceRequest = builder.build();
        new ServiceCall().call(serviceRequest);
    }
}
