/*
 * Carries one HTTP request's URL, method, output flag, headers, headers delegate, config and body,
 * which HTTPConnectionImpl reads when opening, connecting and writing. Instances are made through
 * Builder, which takes the URL as a string and can append query parameters. newBuilder seeds a
 * Builder from an existing request so it can be changed and rebuilt. The config field starts
 * non-null and its setter refuses null, so getHttpRequestConfig never yields null.
 */
package com.syvitia.sdk.service.network.http.request;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestConfig;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestHeaders;
import com.syvitia.util.IGGURLEncoder;
import com.syvitia.util.LogUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Set;

/**
 * <p>The HTTPRequest class exposes HTTP method, URL and so on.</p>
 */

public class HTTPRequest {

    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String PATCH = "PATCH";

    /**
     * Stays null when Builder.build was given a string that new URL rejects, because build only
     * logs that case.
     */
    private URL url;
    private String method;
    private boolean enableDoOutput;
    /**
     * Starts as a fresh HTTPRequestHeaders; build adds the builder's map into it rather than
     * replacing the object.
     */
    private HTTPRequestHeaders headers = new HTTPRequestHeaders();
    private HTTPRequestHeadersDelegate headersDelegate;
    private HTTPRequestConfig httpRequestConfig = new HTTPRequestConfig();

    private HTTPRequestBody body;

    /**
     * <p>Get Url</p>
     * @return url
     */
    public URL getUrl() {
        return url;
    }

    /**
     * <p>Set Url</p>
     * @param url
     */
    public void setUrl(URL url) {
        this.url = url;
    }

    /**
     * <p>Get HTTP method</p>
     * @return
     */
    public String getMethod() {
        return method;
    }

    /**
     * <p>Set HTTP method</p>
     * @param method
     */
    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * Only a GET request honours the stored flag; any other method, including a null one, returns
     * true, so list writes a body for it. For example, method "POST" with the flag false still
     * gives true.
     */
    public boolean enableDoOutput() {
        if(TextUtils.equals(method, GET)){
            return enableDoOutput;
        }
        return true;
    }

    /**
     * <p>Get headers</p>
     * @return
     */
    public HTTPRequestHeaders getHeaders() {
        return headers;
    }

    /**
     * <p>Set headers</p>
     * @param headers
     */
    public void setHeaders(HTTPRequestHeaders headers) {
        this.headers = headers;
    }

    /**
     * <p>Get Body</p>
     * @return
     */
    public HTTPRequestBody getBody() {
        return body;
    }

    /**
     * <p>Set Body</p>
     * @param body
     */
    public void setBody(HTTPRequestBody body) {
        this.body = body;
    }

    public HTTPRequestHeadersDelegate getHeadersDelegate() {
        return headersDelegate;
    }

    public void setHeadersDelegate(HTTPRequestHeadersDelegate headersDelegate) {
        this.headersDelegate = headersDelegate;
    }

    public HTTPRequestConfig getHttpRequestConfig() {
        return httpRequestConfig;
    }

    /**
     * <p>Set HTTP request config</p>
     * @param httpRequestConfig
     */
    public void setHttpRequestConfig(@NonNull HTTPRequestConfig httpRequestConfig) {
        // Rejects null at run time, since @NonNull is only an annotation. Builder.build relies on
        // this, so a builder without requestConfig keeps the default config.
        if(httpRequestConfig == null){
            return;
        }

        this.httpRequestConfig = httpRequestConfig;
    }

    public Builder newBuilder(){
        return new Builder(this);
    }

    /**
     * <p>HTTPRequest Builder.</p>
     */
    public static class Builder {
        private String url;
        private String method;
        private boolean enableDoOutput;
        private HTTPRequestBody body;
        private Map<String,String> headers;
        private HTTPRequestHeadersDelegate headersDelegate;
        private HTTPRequestConfig httpRequestConfig;

        public Builder(){
        }

        /**
         * <p>构造方法，将HTTPRequest内容复制一份</p>
         * <p>Constructor,copy HTTPRequest data to HTTPRequest.Builder</p>
         * @param httpRequest
         */
        public Builder(HTTPRequest httpRequest){
            // The URL is stored back as its string and parsed again by build. The body is the same
            // object rather than a copy, and the config is rebuilt through its own builder.
            if(httpRequest.getUrl() != null) {
                this.url = httpRequest.getUrl().toString();
            }
            this.method = httpRequest.getMethod();

            this.headers = new HTTPRequestHeaders(httpRequest.headers).getHeaders();

            this.headersDelegate = httpRequest.headersDelegate;

            if(httpRequest.httpRequestConfig != null){
                this.httpRequestConfig = httpRequest.httpRequestConfig.newBuilder().build();
            }

            if(httpRequest.body != null) {
                this.body = httpRequest.body;
            }
        }

        /**
         * <p>Set url.</p>
         * @param url Request url.
         */
        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * <p>Set url and data query.</p>
         * @param url Request url.
         * @param queryParam data query.
         */
        public Builder url(String url, Map<String, String> queryParam) {
            this.url = urlAppendQuery(url,queryParam);
            return this;
        }

        /**
         * <p>urlAppendQuery.</p>
         *
         * @param url        Request url.
         * @param queryParam data query.
         * @return String.
         */
        public static String urlAppendQuery(String url, Map<String, String> queryParam){
            if (queryParam == null) {
                return url;
            }

            Set<String> keys = queryParam.keySet();

            StringBuilder paramsBuilder = new StringBuilder("");
            for (String key : keys) {
                paramsBuilder.append(key)
                        .append("=")
                        .append(IGGURLEncoder.encode(queryParam.get(key)))
                        .append("&");
            }

            if(paramsBuilder.length() > 0){
                // Removes the trailing "&" left by the loop.
                paramsBuilder.deleteCharAt(paramsBuilder.length() - 1);

                if(url.contains("?")){
                    url += "&"+paramsBuilder;
                }else{
                    url += "?"+paramsBuilder;
                }
            }

            return url;
        }

        /**
         * <p>Set method.</p>
         * @param method HTTP method.
         */
        public Builder method(String method) {
            this.method = method;
            return this;
        }

        /**
         * <p>setEnableDoOutput.</p>
         * @param enableDoOutput Set outputStream enabled.
         */
        public Builder setEnableDoOutput(Boolean enableDoOutput){
            // A null Boolean throws NullPointerException when it is unboxed here.
            this.enableDoOutput = enableDoOutput;
            return this;
        }

        /**
         * <p>Set Body.</p>
         * @param body Request body.
         */
        public Builder body(HTTPRequestBody body) {
            this.body = body;
            return this;
        }

        /**
         * <p>Set headers.</p>
         * @param headers headers map
         * @return Builder
         */
        public Builder headers(Map<String,String> headers){
            this.headers = headers;
            return this;
        }

        /**
         * <p>Set headersDelegate.</p>
         * @param headersDelegate headersDelegate
         * @return Builder
         */
        public Builder headersDelegate(HTTPRequestHeadersDelegate headersDelegate){
            this.headersDelegate = headersDelegate;
            return this;
        }

        /**
         * <p>Set httpRequestConfig.</p>
         * @param httpRequestConfig HTTPRequestConfig
         * @return Builder
         */
        public Builder requestConfig(HTTPRequestConfig httpRequestConfig){
            this.httpRequestConfig = httpRequestConfig;
            return this;
        }

        /**
         * <p>Build HTTPRequest.</p>
         * @return HTTPRequest
         */
        public HTTPRequest build() {
            // Each call creates a new request. A malformed URL string is logged and leaves url
            // null instead of failing the build.
            HTTPRequest httpRequest = new HTTPRequest();
            try {
                httpRequest.url = new URL(url);
            } catch (MalformedURLException e) {
                LogUtils.e("", "",e);
            }
            httpRequest.method = method;
            httpRequest.enableDoOutput = enableDoOutput;
            httpRequest.headers.addHeaders(headers);
            httpRequest.headersDelegate = headersDelegate;
            // Going through the setter means a null config from the builder leaves the request's
            // default config in place.
            httpRequest.setHttpRequestConfig(httpRequestConfig);
            httpRequest.body = body;
            return httpRequest;
        }
    }
}
