/*
 * Fills in a User-Agent header before sending and leaves any value the caller set alone.
 */
package com.garbelix.operations.migrate.service.interceptors;

import com.garbelix.operations.migrate.service.network.http.HTTPException;
import com.garbelix.operations.migrate.service.network.http.HTTPInterceptor;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;

/**
 * Sets the User-Agent of service requests that have none: the platform's HTTP agent followed by
 * the operations SDK's name.
 */
public class UserAgentInterceptor implements HTTPInterceptor {

    public static final String SDK_AGENT = "GPCOperationsSDK";

    @Override
    public void interceptRequest(HTTPRequest request) {
        // A caller-set agent wins, and nothing is added.
        if (request.getHeaders().get("User-Agent") != null) {
            return;
        }
        // http.agent may be unset, and then the header is just the SDK name. Example: an agent "A"
        // gives "A GPCOperationsSDK".
        String agent = System.getProperty("http.agent");
        request.getHeaders().addHeader("User-Agent", agent == null ? SDK_AGENT : agent + " " + SDK_AGENT);
    }

    @Override
    public void interceptResponse(HTTPRequest request, HTTPResponse response) {
    }

    @Override
    public void interceptException(HTTPRequest request, HTTPException exception) {
    }
}
