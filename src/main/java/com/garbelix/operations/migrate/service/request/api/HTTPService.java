package com.garbelix.operations.migrate.service.request.api;

import com.garbelix.operations.migrate.service.network.http.HTTPCall;
import com.garbelix.operations.migrate.service.network.http.HTTPInterceptor;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestBody;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestConfig;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestWriteListener;

import java.util.Map;

/**
 * Sends requests for paths of one service. Each call is enqueued at once; the returned call can
 * cancel it. For GET the params go into the query; for POST they are the form body, or the query
 * when a body is given.
 */
public interface HTTPService {

    void addHTTPInterceptor(HTTPInterceptor interceptor);

    void removeHTTPInterceptor(HTTPInterceptor interceptor);

    /**
     * The builder supplies the gateway headers of the requests sent through this service.
     */
    void setHeadersBuilder(APIGatewayHeadersBuilder headersBuilder);

    /**
     * Params go into the query; the callback gets a response of any status code.
     */
    HTTPCall get(String path, Map<String, String> headers, Map<String, String> params, HTTPServiceCallback callback);

    /**
     * Params are sent as a form body.
     */
    HTTPCall post(String path, Map<String, String> headers, Map<String, String> params, HTTPServiceCallback callback);

    /**
     * With isThirdLink the path is a whole URL of another host and is requested as it is.
     */
    HTTPCall get(String path, Map<String, String> headers, Map<String, String> params, boolean isThirdLink, HTTPServiceCallback callback);

    /**
     * Params become the form body; a null requestConfig means a default config.
     */
    HTTPCall post(String path, Map<String, String> headers, Map<String, String> params, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, HTTPServiceCallback callback);

    HTTPCall get(String path, Map<String, String> headers, Map<String, String> params, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, HTTPServiceCallback callback);

    /**
     * The body is sent as given and no params are added to the query.
     */
    HTTPCall post(String path, Map<String, String> headers, HTTPRequestBody body, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, HTTPServiceCallback callback);

    /**
     * Because a body is given, the params go into the query instead.
     */
    HTTPCall post(String path, Map<String, String> headers, Map<String, String> params, HTTPRequestBody body, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, HTTPServiceCallback callback);

    /**
     * The listener follows the writing of the body, for example to show upload progress.
     */
    HTTPCall post(String path, Map<String, String> headers, Map<String, String> params, HTTPRequestBody body, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestWriteListener listener, HTTPRequestConfig requestConfig, HTTPServiceCallback callback);
}
