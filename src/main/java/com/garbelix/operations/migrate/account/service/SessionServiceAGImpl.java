/*
 * Fetches a web SSO token for an access token by posting it to the member SSO-token endpoint, then
 * reports the outcome to a listener. The request is built with a finish callback and passed to the
 * service call supplied by the module manager's factory. The callback checks for a transport error
 * first. It then checks the response's error code through GeneralResponse. Only after both checks
 * does it build an SSOToken from the response's data object.
 */
package com.garbelix.operations.migrate.account.service;

import com.garbelix.operations.migrate.account.ssotoken.SSOToken;
import com.garbelix.operations.migrate.bean.GeneralResponse;
import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.migrate.service.request.cgi.ServiceRequest;
import com.garbelix.operations.migrate.service.request.cgi.builder.ServiceRequestAGBuilder;
import com.garbelix.operations.migrate.utils.Log;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionServiceAGImpl implements ISessionService {

    public final static String TAG = "SessionServiceAGImpl";

    /**
     * The listener is called from the request callback once per outcome: transport error, server
     * error code, parse failure or success. On every failure outcome the token argument is null.
     */
    @Override
    public void requestSSOToken(String accessToken, final RequestSSOTokenListener listener) {
        Log.d(TAG, "requets Web SSO Token.");

        HashMap<String, String> parameters = new HashMap<String, String>();
        {
            parameters.put("access_token", accessToken);
        }

        ServiceRequest.Builder builder = new ServiceRequestAGBuilder("/ums/member/sso_token").heads(null).parameters(parameters)
                .method(ServiceRequest.RequestMethod.POST)
                .requestFinishListener(new ServiceRequest.ServiceRequestFinishListener() {
                    @Override
                    public void onFinished(GPCException e, String responseJsonString) {
                        // Transport failures are forwarded unchanged, before any attempt to read
                        // the body.
                        if (e.isOccurred()) {
                            Log.d(TAG, "request is error.");

                            e.printReadableUniqueCode();
                            listener.onFinished(e, null);
                            return;
                        }

                        try {
                            GeneralResponse generalResponse = GeneralResponse.generator(responseJsonString);
                            // A non-zero error code becomes an exception carrying that code; for
                            // example, code 1001 becomes exception "1001".
                            if (generalResponse.isSuccess()) {
                                JSONObject jsonData = new JSONObject(responseJsonString).getJSONObject("data");
                                // The access token passed in is kept as the token's access key.
                                SSOToken ssoToken = SSOToken.createFormJson(accessToken, jsonData);

                                listener.onFinished(GPCException.noneException(), ssoToken);
                            } else {
                                listener.onFinished(generalResponse.createException(), null);
                                return;
                            }

                        } catch (JSONException e1) {
                            Log.e(TAG, "", e1);
                            Log.d(TAG, "json data is invalid.");

                            // Any malformed body, including one without a data object, is reported
                            // as this fixed error with a nested underlying error.
                            listener.onFinished(GPCException.exception("115005", "10").underlyingException(GPCException.exception("5001")), null);
                        }
                    }
                });

        ServiceRequest serviceRequest = builder.build();
        ModulesManager.serviceFactory().getServiceCall().call(serviceRequest);
    }
}
