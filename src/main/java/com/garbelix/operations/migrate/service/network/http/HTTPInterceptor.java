package com.garbelix.operations.migrate.service.network.http;

import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;

/**
 * Sees each request before it is sent (and may change it), and each response or error.
 */
public interface HTTPInterceptor {

    /**
     * Runs before sending, so a change made here, such as an added header, goes out with the
     * request.
     */
    void interceptRequest(HTTPRequest request);

    void interceptResponse(HTTPRequest request, HTTPResponse response);

    void interceptException(HTTPRequest request, HTTPException exception);
}
