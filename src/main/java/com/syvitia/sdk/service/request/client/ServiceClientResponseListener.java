package com.syvitia.sdk.service.request.client;

import org.json.JSONObject;

/**
 * Outcome of a service client call: the JSON reply, a business error the reply states (its
 * error code is not 0), or an UnderlyingErrorCode.ServiceErrorCode (3000, 4000, 6000 from
 * HTTPClientImpl.Result.errorCode; 5000 for an empty reply, 5001 for a reply that is not JSON).
 */
public interface ServiceClientResponseListener {
    void onSuccess(JSONObject json);

    /**
     * errorCode is the reply's nonzero error.code; jsonObject is the whole reply, not only its
     * error object.
     */
    void onBusinessError(int errorCode, JSONObject jsonObject);

    void onFail(int error);
}
