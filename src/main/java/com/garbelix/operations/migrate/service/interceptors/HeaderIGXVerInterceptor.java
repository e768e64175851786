/*
 * Adds a fixed version header to each outgoing request and ignores responses and errors.
 */
package com.garbelix.operations.migrate.service.interceptors;

import com.garbelix.operations.migrate.service.network.http.HTTPException;
import com.garbelix.operations.migrate.service.network.http.HTTPInterceptor;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;

/**
 * Adds the API version header of the operations core's service requests.
 */
public class HeaderIGXVerInterceptor implements HTTPInterceptor {

    public static final String HEADER_NAME = "GPC-Ver";
    public static final String API_VERSION = "1.0";

    @Override
    public void interceptRequest(HTTPRequest request) {
        // No condition is checked, so every request that passes through this interceptor gets the
        // header, whatever its host or rule.
        request.getHeaders().addHeader(HEADER_NAME, API_VERSION);
    }

    @Override
    public void interceptResponse(HTTPRequest request, HTTPResponse response) {
    }

    @Override
    public void interceptException(HTTPRequest request, HTTPException exception) {
    }
}
