package com.garbelix.operations.migrate.service.network.http;

import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;

import java.util.Map;

/**
 * Makes calls for HTTP requests, running its interceptors on each and adding its common headers.
 */
public interface HTTPClient {

    void addHTTPInterceptor(HTTPInterceptor interceptor);

    void removeHTTPInterceptor(HTTPInterceptor interceptor);

    /**
     * Returns the call for the request; LinkCall then runs it with execute or enqueue.
     */
    HTTPCall request(HTTPRequest request);

    void setHeaders(Map<String, String> headers);
}
