/*
 * Writes a debug line for each request and each response, and an error line with the throwable for
 * each connection error. URLs and bodies pass through SensitiveUtils.process before they are
 * logged.
 */
package com.garbelix.operations.migrate.service.interceptors;

import com.garbelix.operations.migrate.service.network.http.HTTPException;
import com.garbelix.operations.migrate.service.network.http.HTTPInterceptor;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;
import com.garbelix.operations.migrate.utils.Log;
import com.garbelix.operations.migrate.utils.SensitiveUtils;

/**
 * Logs each service request and its result, with secrets masked.
 */
public class HTTPLogInterceptor implements HTTPInterceptor {

    public static final String TAG = "HTTPLogInterceptor";

    @Override
    public void interceptRequest(HTTPRequest request) {
        // String.valueOf prints a null URL as the text null instead of throwing.
        Log.d(TAG, "request " + request.getMethod() + " " + SensitiveUtils.process(String.valueOf(request.getUrl())));
    }

    @Override
    public void interceptResponse(HTTPRequest request, HTTPResponse response) {
        // A response without a body logs an empty body.
        String body = response.getBody() == null ? "" : response.getBody().getString();
        Log.d(TAG, "response " + response.getCode() + " " + SensitiveUtils.process(String.valueOf(request.getUrl()))
                + " " + SensitiveUtils.process(body));
    }

    @Override
    public void interceptException(HTTPRequest request, HTTPException exception) {
        // A null request logs no URL; the exception goes to Log.e so its stack trace is written
        // with the line.
        Log.e(TAG, "request failed " + (request == null ? "" : SensitiveUtils.process(String.valueOf(request.getUrl()))), exception);
    }
}
