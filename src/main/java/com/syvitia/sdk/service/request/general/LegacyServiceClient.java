/*
 * Runs each post as a task, building the HTTP request and executing it in the runnable, then turns
 * the task result into the listener's exception, status and body in the result callback.
 */
package com.syvitia.sdk.service.request.general;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.network.http.HTTPClientImpl;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.sdk.service.network.http.request.HTTPRequestStringBody;
import com.syvitia.util.IGGSDKTask;

import java.util.HashMap;

/**
 * Posts the parameters as a form on an SDK worker thread through the core's HTTP client.
 */
public class LegacyServiceClient implements ILegacyServiceClient {

    @Override
    public void postRequest(final String url, final HashMap<String, String> params,
                            final HTTPRequestHeadersDelegate headersDelegate, final GeneralRequestListener listener) {
        // The runnable builds and executes the request; the result listener reports the outcome
        // afterwards.
        new IGGSDKTask().excuteForTimeConsuming(new IGGSDKTask.IGGSDKTaskRunnable<HTTPClientImpl.Result>() {
            @Override
            public HTTPClientImpl.Result run() {
                // The headers delegate goes into the request so it can be asked for headers when
                // the request is sent.
                HTTPRequest request = new HTTPRequest.Builder()
                        .url(url)
                        .method(HTTPRequest.POST)
                        .body(new HTTPRequestStringBody(params))
                        .headersDelegate(headersDelegate)
                        .build();
                return new HTTPClientImpl().execute(request);
            }
        }, new IGGSDKTask.IGGSDKTaskResultListener<HTTPClientImpl.Result>() {
            @Override
            public void onResult(IGGException e, HTTPClientImpl.Result result) {
                // When the task itself fails there is no result, so status and body are null.
                if (e.isOccurred()) {
                    listener.onGeneralRequestFinished(e, null, null);
                    return;
                }
                int errorCode = result.errorCode();
                // A non-zero transport code becomes the exception's code in decimal form.
                IGGException exception = errorCode == 0 ? IGGException.noneException()
                        : IGGException.exception(String.valueOf(errorCode));
                // Status and body are passed even when the code is non-zero, so the listener can
                // still read an error reply.
                listener.onGeneralRequestFinished(exception, result.code, result.body);
            }
        });
    }
}
