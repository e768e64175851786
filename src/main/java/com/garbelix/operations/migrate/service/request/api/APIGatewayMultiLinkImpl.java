/*
 * A MultiLinkImpl that routes every request through the gateway error check. Each get and post
 * overload shown passes its arguments straight to the superclass and replaces only the callback,
 * using a fresh APIGatewayHTTPServiceCallback that holds the caller's callback, the handler and
 * the gateway config. The constructor also registers a HeaderIGXVerInterceptor on the client.
 * Handler and config are read when each call is made, so changing them affects later requests but
 * not wrappers already created.
 */
package com.garbelix.operations.migrate.service.request.api;

import android.content.Context;

import com.garbelix.operations.migrate.service.interceptors.HeaderIGXVerInterceptor;
import com.garbelix.operations.migrate.service.network.http.HTTPCall;
import com.garbelix.operations.migrate.service.network.http.HTTPClient;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestBody;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestConfig;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestWriteListener;
import com.garbelix.operations.migrate.utils.common.ServiceURLBuilder;

import java.util.Map;

public class APIGatewayMultiLinkImpl extends MultiLinkImpl {

    public static final String TAG = "APIGatewayMultiLinkImpl";

    /**
     * Receives onInvalidDate from every wrapper this instance creates; when null, a gateway date
     * error is detected but not reported anywhere.
     */
    public APIGatewayHTTPServiceCallback.Handler handler;

    /**
     * Passed to each wrapper for logging credentials on signature errors; a null value makes the
     * wrapper log that the config is missing.
     */
    public APIGatewayConfigProxy apiGatewayConfig;

    public APIGatewayMultiLinkImpl(Context context, HTTPClient restAPIClient,
                                   ServiceURLBuilder urlBuilder,
                                   APIGatewayHTTPServiceCallback.Handler handler,
                                   APIGatewayConfigProxy apiGatewayConfig) {
        super(context, restAPIClient, urlBuilder);
        // 根据需求添加拦截器
        addHTTPInterceptor(new HeaderIGXVerInterceptor());
        this.handler = handler;
        this.apiGatewayConfig = apiGatewayConfig;
    }


    @Override
    public HTTPCall get(String path, Map<String, String> headers, Map<String, String> params, HTTPServiceCallback callback) {
        // A null callback is still wrapped; the wrapper then does nothing because it has no
        // original callback.
        return super.get(path, headers, params, new APIGatewayHTTPServiceCallback(callback, handler, apiGatewayConfig));
    }

    @Override
    public HTTPCall post(String path, Map<String, String> headers, Map<String, String> params, HTTPServiceCallback callback) {
        return super.post(path, headers, params, new APIGatewayHTTPServiceCallback(callback, handler, apiGatewayConfig));
    }

    @Override
    public HTTPCall get(String path, Map<String, String> headers, Map<String, String> params, boolean isThirdLink, HTTPServiceCallback callback) {
        return super.get(path,headers,params,isThirdLink, new APIGatewayHTTPServiceCallback(callback, handler, apiGatewayConfig));
    }

    @Override
    public HTTPCall post(String path, Map<String, String> headers, Map<String, String> params, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, HTTPServiceCallback callback) {
        return super.post(path, headers, params, headersDelegate, requestConfig, new APIGatewayHTTPServiceCallback(callback, handler, apiGatewayConfig));
    }

    @Override
    public HTTPCall get(String path, Map<String, String> headers, Map<String, String> params, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, HTTPServiceCallback callback) {
        return super.get(path, headers, params, headersDelegate, requestConfig, new APIGatewayHTTPServiceCallback(callback, handler, apiGatewayConfig));
    }

    @Override
    public HTTPCall post(String path, Map<String, String> headers, HTTPRequestBody body, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, HTTPServiceCallback callback) {
        return super.post(path, headers, body, headersDelegate, requestConfig, new APIGatewayHTTPServiceCallback(callback, handler, apiGatewayConfig));
    }

    @Override
    public HTTPCall post(String path, Map<String, String> headers, Map<String, String> params, HTTPRequestBody body, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, HTTPServiceCallback callback) {
        return super.post(path, headers, params, body, headersDelegate, requestConfig, new APIGatewayHTTPServiceCallback(callback, handler, apiGatewayConfig));
    }

    @Override
    public HTTPCall post(String path, Map<String, String> headers, Map<String, String> params, HTTPRequestBody body, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestWriteListener listener, HTTPRequestConfig requestConfig, HTTPServiceCallback callback) {
        return super.post(path, headers, params, body, headersDelegate, listener, requestConfig, new APIGatewayHTTPServiceCallback(callback, handler, apiGatewayConfig));
    }
}
