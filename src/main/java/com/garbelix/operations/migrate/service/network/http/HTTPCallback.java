package com.garbelix.operations.migrate.service.network.http;

import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;

/**
 * The result of an enqueued call: a response (any status code) or a connection error.
 */
public interface HTTPCallback {

    void onResponse(HTTPRequest request, HTTPResponse response);

    /**
     * Called instead of onResponse when no response came back; the request is null when no URL
     * existed to send to.
     */
    void onConnectionError(HTTPRequest request, HTTPException exception);
}
