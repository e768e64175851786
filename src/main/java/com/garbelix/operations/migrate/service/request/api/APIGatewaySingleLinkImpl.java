/*
 * A SingleLinkImpl bound to one base URL that adds the same gateway response handling as the
 * multi-link variant. Every get and post overload shown forwards its arguments to the superclass
 * with the callback wrapped in a new APIGatewayHTTPServiceCallback, built from the current handler
 * and config. The constructor registers a HeaderIGXVerInterceptor on the client, and create
 * obtains the HTTPClient from the factory instead of taking one from the caller.
 */
package com.garbelix.operations.migrate.service.request.api;

import com.garbelix.operations.migrate.service.interceptors.HeaderIGXVerInterceptor;
import com.garbelix.operations.migrate.service.network.http.HTTPCall;
import com.garbelix.operations.migrate.service.network.http.HTTPClient;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestBody;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestConfig;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestWriteListener;
import com.garbelix.operations.migrate.utils.factory.Factory;

import java.util.Map;

public class APIGatewaySingleLinkImpl extends SingleLinkImpl {

    public static final String TAG = "APIGatewaySingleLinkImpl";

    /**
     * Shared by all wrappers this instance creates; when null, a gateway date error produces no
     * callback.
     */
    public APIGatewayHTTPServiceCallback.Handler handler;

    /**
     * Given to each wrapper so credential errors can be logged with a masked key; may be null.
     */
    public APIGatewayConfigProxy config;
    public APIGatewaySingleLinkImpl(String baseUrl,
                                    HTTPClient httpClient,
                                    APIGatewayHTTPServiceCallback.Handler handler,
                                    APIGatewayConfigProxy config) {
        super(baseUrl, httpClient);
        // Registered after the superclass constructor runs, so it follows any interceptors added
        // there.
        addHTTPInterceptor(new HeaderIGXVerInterceptor());
        this.handler = handler;
        this.config = config;
    }


    /**
     * Takes its client from Factory.httpFactory(); handler and config may be null, which only
     * limits what the wrappers report.
     */
    public static APIGatewaySingleLinkImpl create(String baseUrl, APIGatewayHTTPServiceCallback.Handler handler, APIGatewayConfigProxy config) {
        HTTPClient httpClient = Factory.httpFactory().createHTTPClient();
        return new APIGatewaySingleLinkImpl(baseUrl, httpClient, handler, config);
    }


    @Override
    public HTTPCall get(String path, Map<String, String> headers, Map<String, String> params, HTTPServiceCallback callback) {
        // The wrapper is created per call and captures handler and config as they are at this
        // moment.
        return super.get(path, headers, params, new APIGatewayHTTPServiceCallback(callback, handler, config));
    }

    @Override
    public HTTPCall post(String path, Map<String, String> headers, Map<String, String> params, HTTPServiceCallback callback) {
        return super.post(path, headers, params, new APIGatewayHTTPServiceCallback(callback, handler, config));
    }

    @Override
    public HTTPCall get(String path, Map<String, String> headers, Map<String, String> params, boolean isThirdLink, HTTPServiceCallback callback) {
        return super.get(path, headers, params, isThirdLink, new APIGatewayHTTPServiceCallback(callback, handler, config));
    }

    @Override
    public HTTPCall post(String path, Map<String, String> headers, Map<String, String> params, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, HTTPServiceCallback callback) {
        return super.post(path, headers, params, headersDelegate, requestConfig, new APIGatewayHTTPServiceCallback(callback, handler, config));
    }

    @Override
    public HTTPCall get(String path, Map<String, String> headers, Map<String, String> params, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, HTTPServiceCallback callback) {
        return super.get(path, headers, params, headersDelegate, requestConfig, new APIGatewayHTTPServiceCallback(callback, handler, config));
    }

    @Override
    public HTTPCall post(String path, Map<String, String> headers, HTTPRequestBody body, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, HTTPServiceCallback callback) {
        return super.post(path, headers, body, headersDelegate, requestConfig, new APIGatewayHTTPServiceCallback(callback, handler, config));
    }

    @Override
    public HTTPCall post(String path, Map<String, String> headers, Map<String, String> params, HTTPRequestBody body, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, HTTPServiceCallback callback) {
        return super.post(path, headers, params, body, headersDelegate, requestConfig, new APIGatewayHTTPServiceCallback(callback, handler, config));
    }

    @Override
    public HTTPCall post(String path, Map<String, String> headers, Map<String, String> params, HTTPRequestBody body, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestWriteListener listener, HTTPRequestConfig requestConfig, HTTPServiceCallback callback) {
        return super.post(path, headers, params, body, headersDelegate, listener, requestConfig, new APIGatewayHTTPServiceCallback(callback, handler, config));
    }
}
