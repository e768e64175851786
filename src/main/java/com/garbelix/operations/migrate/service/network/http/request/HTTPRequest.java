/*
 * Describes one HTTP request: URL, method, headers, body, per-request config and an optional write
 * listener, all of which HTTPConnectionImpl reads when sending. Builder normally creates requests;
 * it holds the URL as a string and the headers as a plain map, and converts both in build.
 * newBuilder copies an existing request into a Builder, so a variant can be made without touching
 * the original. The copy gets its own header map and config but shares the body, listener and
 * delegate objects.
 */
package com.garbelix.operations.migrate.service.network.http.request;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.garbelix.operations.migrate.utils.Log;
import com.garbelix.operations.migrate.utils.URLEncoder;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Set;

public class HTTPRequest {
    /**
     * delegate, such as {@link HTTPRequestHeadersDelegate}
     */
    public HTTPRequestHeadersDelegate headersDelegate;

    /**
     * {@link HTTPRequestHeaders}
     */
    public HTTPRequestHeaders headers = new HTTPRequestHeaders();

    /**
     * body, such as {@link HTTPRequestBody}
     */
    public HTTPRequestBody body;

    /**
     * http请求方法, such as{@link #GET}
     */
    public String method;

    /**
     * http请求地址
     */
    public URL url;

    /**
     * 是否允许发送请求体
     */
    public boolean enableDoOutput;

    /**
     * http 请求自身配置, such as {@link HTTPRequestConfig}
     */
    public HTTPRequestConfig httpRequestConfig = new HTTPRequestConfig();

    /**
     * http 请求写入监听器, such as {@link HTTPRequestWriteListener}
     */
    public HTTPRequestWriteListener writeListener;

    public static final String GET = "GET";
    public static final String PUT = "PUT";
    public static final String POST = "POST";
    public static final String HEAD = "HEAD";
    public static final String PATCH = "PATCH";

    /**
     * GET 请求按 enableDoOutput 决定是否写入 Body, 其他请求总是写入
     *
     * @return 是否允许写入 body
     */
    public boolean enableDoOutput() {
        if (TextUtils.equals(method, GET)) {
            return enableDoOutput;
        } else {
            return true;
        }
    }

    public HTTPRequestBody getBody() {
        return body;
    }

    public HTTPRequestHeaders getHeaders() {
        return headers;
    }

    @SuppressWarnings("unused")
    public HTTPRequestHeadersDelegate getHeadersDelegate() {
        return headersDelegate;
    }

    public HTTPRequestConfig getHttpRequestConfig() {
        return httpRequestConfig;
    }

    public String getMethod() {
        return method;
    }

    public URL getUrl() {
        return url;
    }

    public HTTPRequestWriteListener getWriteListener() {
        return writeListener;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @SuppressWarnings("unused")
    public void setBody(HTTPRequestBody body) {
        this.body = body;
    }

    @SuppressWarnings("unused")
    public void setHeaders(HTTPRequestHeaders headers) {
        this.headers = headers;
    }

    @SuppressWarnings("unused")
    public void setHeadersDelegate(HTTPRequestHeadersDelegate headersDelegate) {
        this.headersDelegate = headersDelegate;
    }

    /**
     * A null argument is ignored and the current config is kept. This is how build keeps the
     * default HTTPRequestConfig when the Builder has none.
     */
    public void setHttpRequestConfig(@NonNull HTTPRequestConfig httpRequestConfig) {
        if (httpRequestConfig == null) {
            return;
        }
        this.httpRequestConfig = httpRequestConfig;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public void setWriteListener(HTTPRequestWriteListener writeListener) {
        this.writeListener = writeListener;
    }

    public static class Builder {

        public Map<String, String> headers;
        public HTTPRequestHeadersDelegate headersDelegate;
        public HTTPRequestBody body;
        public String method;
        public String url;
        public HTTPRequestWriteListener writeListener;
        public HTTPRequestConfig httpRequestConfig;
        public boolean enableDoOutput;

        public Builder() {
        }

        /**
         * Headers and config are copied into new objects, so later edits through the Builder never
         * reach the source request. Body, listener and delegate remain shared references.
         */
        public Builder(HTTPRequest request) {
            if (request.getUrl() != null) {
                this.url = request.getUrl().toString();
            }
            this.method = request.getMethod();
            this.headers = new HTTPRequestHeaders(request.headers).getHeaders();
            this.headersDelegate = request.headersDelegate;
            this.writeListener = request.writeListener;
            if (request.httpRequestConfig != null) {
                this.httpRequestConfig = request.httpRequestConfig.newBuilder().build();
            }
            if (request.body != null) {
                this.body = request.body;
            }
        }

        public static String urlAppendQuery(String url, Map<String, String> query) {
            if (query == null) {
                return url;
            }

            Set<String> keys = query.keySet();
            StringBuilder stringBuilder = new StringBuilder("");
            for (String key : keys) {
                stringBuilder.append(key);
                stringBuilder.append("=");
                stringBuilder.append(URLEncoder.encode(query.get(key)));
                stringBuilder.append("&");
            }
            if (stringBuilder.length() > 0) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                if (url.contains("?")) {
                    return url + "&" + stringBuilder;
                } else {
                    return url + "?" + stringBuilder;
                }
            } else {
                return url;
            }
        }

        public Builder body(HTTPRequestBody body) {
            this.body = body;
            return this;
        }

        /**
         * A malformed URL string is only logged, leaving request.url null. Headers are merged into
         * the request's fresh map, and a null map leaves that map empty. A null config keeps the
         * default through setHttpRequestConfig.
         */
        public HTTPRequest build() {
            HTTPRequest request = new HTTPRequest();
            try {
                request.url = new URL(this.url);
            } catch (MalformedURLException e) {
                Log.e("", "", e);
            }
            request.method = this.method;
            request.enableDoOutput = this.enableDoOutput;
            request.headers.addHeaders(this.headers);
            request.headersDelegate = this.headersDelegate;
            request.setHttpRequestConfig(this.httpRequestConfig);
            request.writeListener = this.writeListener;
            request.body = this.body;
            return request;
        }

        public Builder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder headersDelegate(HTTPRequestHeadersDelegate headersDelegate) {
            this.headersDelegate = headersDelegate;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder requestConfig(HTTPRequestConfig httpRequestConfig) {
            this.httpRequestConfig = httpRequestConfig;
            return this;
        }

        /**
         * The Boolean is unboxed, so passing null throws NullPointerException.
         */
        public Builder setEnableDoOutput(Boolean enable) {
            this.enableDoOutput = enable;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder url(String url, Map<String, String> query) {
            this.url = Builder.urlAppendQuery(url, query);
            return this;
        }

        public Builder writeListener(HTTPRequestWriteListener writeListener) {
            this.writeListener = writeListener;
            return this;
        }
    }
}
