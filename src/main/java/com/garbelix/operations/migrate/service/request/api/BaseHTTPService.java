/*
 * Base for HTTP services built on one HTTPClient. The constructor installs four interceptors on
 * that client, and one of them asks the current APIGatewayHeadersBuilder for headers on each
 * request and adds them to it. The builder is held in a field and can be set or replaced at any
 * time through setHeadersBuilder.
 */
package com.garbelix.operations.migrate.service.request.api;

import com.garbelix.operations.migrate.service.interceptors.EventCollectionLogInterceptor;
import com.garbelix.operations.migrate.service.interceptors.HTTPLogInterceptor;
import com.garbelix.operations.migrate.service.interceptors.UserAgentInterceptor;
import com.garbelix.operations.migrate.service.network.http.HTTPClient;
import com.garbelix.operations.migrate.service.network.http.HTTPException;
import com.garbelix.operations.migrate.service.network.http.HTTPInterceptor;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;

import java.util.Map;

public abstract class BaseHTTPService implements HTTPService {

    public APIGatewayHeadersBuilder headersBuilder;

    /**
     * Reads headersBuilder when each request is intercepted, so a builder set after construction
     * applies to later requests; with no builder, requests pass through unchanged. The response
     * and exception hooks do nothing.
     */
    public HTTPInterceptor authHeadersInterceptor = new HTTPInterceptor() {
        @Override
        public void interceptRequest(HTTPRequest request) {
            if (headersBuilder == null) {
                return;
            }
            Map<String, String> headers = headersBuilder.build(request);
            request.getHeaders().addHeaders(headers);
        }

        @Override
        public void interceptResponse(HTTPRequest request, HTTPResponse response) {

        }

        @Override
        public void interceptException(HTTPRequest request, HTTPException exception) {

        }
    };

    public HTTPClient restAPIClient;

    public BaseHTTPService(HTTPClient restAPIClient) {
        this.restAPIClient = restAPIClient;
        // Called from the constructor, so these interceptors are registered before any subclass
        // constructor adds its own.
        initInterceptor();
    }

    @Override
    public void addHTTPInterceptor(HTTPInterceptor interceptor) {
        restAPIClient.addHTTPInterceptor(interceptor);
    }

    /**
     * The registration order is user agent, gateway headers, logging, then event collection; a
     * null client skips all four.
     */
    public void initInterceptor() {

        if (restAPIClient != null) {
            restAPIClient.addHTTPInterceptor(new UserAgentInterceptor());
            restAPIClient.addHTTPInterceptor(authHeadersInterceptor);
            restAPIClient.addHTTPInterceptor(new HTTPLogInterceptor());
            restAPIClient.addHTTPInterceptor(new EventCollectionLogInterceptor());
        }
    }

    @Override
    public void removeHTTPInterceptor(HTTPInterceptor interceptor) {
        restAPIClient.removeHTTPInterceptor(interceptor);
    }

    @Override
    public void setHeadersBuilder(APIGatewayHeadersBuilder headersBuilder) {
        this.headersBuilder = headersBuilder;
    }
}
