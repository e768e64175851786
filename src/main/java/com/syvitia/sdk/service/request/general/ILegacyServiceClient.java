package com.syvitia.sdk.service.request.general;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;

import java.util.HashMap;

/**
 * Sends form requests to a full URL and hands back the raw answer.
 */
public interface ILegacyServiceClient {

    interface GeneralRequestListener {
        /**
         * On the main thread. The exception is occurred with the transport error code (see
         * HTTPClientImpl.Result.errorCode) when no answer with status 200 came back.
         */
        void onGeneralRequestFinished(IGGException exception, Integer statusCode, String responseString);
    }

    /**
     * statusCode and responseString are null when the worker task itself fails, before any
     * exchange.
     */
    void postRequest(String url, HashMap<String, String> params, HTTPRequestHeadersDelegate headersDelegate,
                     GeneralRequestListener listener);
}
