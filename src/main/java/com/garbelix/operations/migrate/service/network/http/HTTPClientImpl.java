/*
 * Builds HTTPCall objects whose task performs one request through requestInnerWithRetry. Shared
 * and delegate headers are merged into the request, a builder copy passes through the
 * interceptors, and the connection is opened and configured. The method then picks the connection
 * call, and the reply becomes a string or stream body inside a RequestResult. Interceptors run in
 * registration order from a copy-on-write list, so adding or removing them while a request
 * iterates is allowed. The constructor registers an interceptor that, on SDK 16 and below, turns
 * https URLs into http ones.
 */
package com.garbelix.operations.migrate.service.network.http;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestHeaders;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponseBody;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponseStreamBody;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponseStringBody;
import com.garbelix.operations.migrate.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * http请求的管理类
 * 1，设置http请求参数
 * 2，添加拦截器
 * 3，创建http的call
 */

public class HTTPClientImpl implements HTTPClient {
    public static final String TAG = "HTTPClientImpl";
    public static final int CONNECTION_TIMEOUT_DEFAULT = 15 * 1000;
    public static final int SO_TIMEOUT_DEFAULT = 15 * 1000;
    /**
     * Lower bounds enforced by setConnectionTimeout and setSoTimeout.
     */
    public static final int CONNECTION_TIMEOUT_MIN = 3 * 1000;
    public static final int SO_TIMEOUT_MIN = 3 * 1000;
    /**
     * http请求拦截器
     */
    public List<HTTPInterceptor> httpInterceptors;
    /**
     * 公共请求头
     */
    public HTTPRequestHeaders headers;
    /**
     * Read timeout handed to the connection only when the request carries no HTTPRequestConfig;
     * connectionTimeout is used the same way.
     */
    public int soTimeout;

    public int connectionTimeout;

    /**
     * Kept as a field so it can be passed to removeHTTPInterceptor; it is the first entry of
     * httpInterceptors.
     */
    public HTTPInterceptor sslCompatInterceptor;

    public HTTPClientImpl() {
        this.httpInterceptors = new CopyOnWriteArrayList<>();
        this.headers = new HTTPRequestHeaders();
        this.soTimeout = SO_TIMEOUT_DEFAULT;
        this.connectionTimeout = CONNECTION_TIMEOUT_DEFAULT;
        this.sslCompatInterceptor = new HTTPInterceptor() {
            @Override public void interceptRequest(HTTPRequest request) {
                Log.d(TAG, "pre Protocol:" + request.getUrl().getProtocol());
                // SDK 16 及以下，请求的时候把https修改成http
                if (Build.VERSION.SDK_INT <= 16 && TextUtils.equals(request.getUrl().getProtocol(),
                    "https")) {
                    try {
                        Log.d(TAG, "url:" + request.getUrl().toString());
                        // A new URL is built from the string with "https" replaced by "http"; if
                        // that fails the error is logged and the URL stays unchanged.
                        request.setUrl(new URL(
                            request.getUrl().toString().replace("https", "http")));
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                    }
                }
                Log.d(TAG, "after Protocol:" + request.getUrl().getProtocol());
            }

            @Override public void interceptResponse(HTTPRequest request, HTTPResponse response) {

            }

            @Override public void interceptException(HTTPRequest request, HTTPException exception) {

            }
        };
        this.addHTTPInterceptor(this.sslCompatInterceptor);
    }

    /**
     * A per-request config replaces both client timeouts; its cache, output and input flags are
     * applied only when the request enables output, otherwise the connection keeps its own
     * settings for them.
     */
    private void config(HTTPConnection connection, HTTPRequest request) {
        if (request.getHttpRequestConfig() == null) {
            connection.setConnectTimeout(this.connectionTimeout);
            connection.setReadTimeout(this.soTimeout);
        } else {
            connection.setConnectTimeout(request.getHttpRequestConfig().getConnectTimeOut());
            connection.setReadTimeout(request.getHttpRequestConfig().getReadTimeOut());
            if (request.enableDoOutput()) {
                connection.setUseCaches(request.getHttpRequestConfig().isUseCaches());
                connection.setDoOutput(request.getHttpRequestConfig().isDoOutput());
                connection.setDoInput(request.getHttpRequestConfig().isDoInput());
            }
        }
    }

    @Override public void addHTTPInterceptor(HTTPInterceptor interceptor) {
        if (interceptor == null) {
            return;
        }
        // Appends, so interceptors run in the order added; null is ignored and duplicates are
        // kept.
        this.httpInterceptors.add(this.httpInterceptors.size(), interceptor);
    }

    @Override public void removeHTTPInterceptor(HTTPInterceptor interceptor) {
        // Removes only the first matching entry.
        this.httpInterceptors.remove(interceptor);
    }

    @Override public HTTPCall request(final HTTPRequest request) {
        // A null connection makes the overload below create an HTTPConnectionImpl.
        return this.request(request, null);
    }

    public void setConnectionTimeout(int connectionTimeout) {
        // Values at or below the minimum are clamped: 0 or 3000 gives 3000, while 5000 stays 5000;
        // setSoTimeout works the same way.
        if (connectionTimeout > CONNECTION_TIMEOUT_MIN) {
            this.connectionTimeout = connectionTimeout;
            return;
        }
        this.connectionTimeout = CONNECTION_TIMEOUT_MIN;
    }

    @Override public void setHeaders(Map<String, String> headers) {
        this.headers.setHeaders(headers);
    }

    public void setSoTimeout(int soTimeout) {
        if (soTimeout > SO_TIMEOUT_MIN) {
            this.soTimeout = soTimeout;
            return;
        }
        this.soTimeout = SO_TIMEOUT_MIN;
    }

    private void interceptExcetption(RequestResult result) {
        try {
            // One throwing interceptor ends the loop, so later interceptors miss that exception;
            // the error is only logged.
            for (HTTPInterceptor interceptor : this.httpInterceptors) {
                interceptor.interceptException(result.request, result.exception);
            }
        } catch (Exception e) {
            Log.e(TAG, "interceptExcetption Exception happend!!!", e);
        }
    }

    private HTTPRequest interceptRequest(RequestResult result) {
        // Interceptors change this builder copy and leave result.request as it was; unchecked
        // exceptions from them are not caught here and reach requestInner's RuntimeException
        // handler.
        HTTPRequest request = result.request.newBuilder().build();
        // 遍历所有的拦截器
        for (HTTPInterceptor interceptor : this.httpInterceptors) {
            interceptor.interceptRequest(request);
        }
        return request;
    }

    private void interceptResponse(RequestResult result) {
        // Interceptors receive the original request, not the processed one. This runs inside
        // requestInner's inner try, so a throw here becomes REQUEST_THROW_EXCEPTION_FAIL while
        // result.response stays set.
        for (HTTPInterceptor interceptor : this.httpInterceptors) {
            interceptor.interceptResponse(result.request, result.response);
        }
    }

    /**
     * Nothing is sent here; the task calls requestInnerWithRetry only when the returned call is
     * executed or enqueued, and both attempts of a retry use the same connection object.
     */
    public HTTPCall request(final HTTPRequest request, HTTPConnection customConnection) {
        if (null == customConnection){
            customConnection = new HTTPConnectionImpl();
        }
        final HTTPConnection connection = customConnection;
        // 创建一条请求任务。并把相应的请求方法放入其中。
        HTTPTask task = new HTTPTask(new HTTPTask.TaksRunnable() {
            @Override public RequestResult httpRequest() {
                return HTTPClientImpl.this.requestInnerWithRetry(request, connection);
            }
        });
        HTTPCall call = new HTTPCallImpl(task);
        Log.d(TAG, "request:" + request.getUrl().toString() + ", call hashCode:" + call.hashCode());
        return call;
    }

    /**
     * Runs one attempt and returns a RequestResult rather than throwing any Exception. The
     * caller's request object gets the shared and delegate headers added to its own header set,
     * and a retry calls addHeaders with them again.
     */
    private RequestResult requestInner(HTTPRequest request, @NonNull HTTPConnection connection) {
        // 设置公共头
        if (request.getHeaders() == null) {
            request.setHeaders(new HTTPRequestHeaders());
        }

        if (this.headers != null) {
            request.getHeaders().addHeaders(this.headers.getHeaders());
        }

        try {
            final RequestResult result = new RequestResult();
            // check是否存在自定义HTTPHeadersDelegate
            if (request.getHeadersDelegate() != null) {
                Log.d(TAG, "custom headers delegate.");

                // Add the headers provided by the HTTPHeadersDelegate to the request.
                Map<String, String> delegateHeaders = request.getHeadersDelegate().getHeaders();
                request.getHeaders().addHeaders(delegateHeaders);
            }
            // 记录原始的request
            result.request = request;
            // 执行相关的拦截器，并返回一个新的request
            HTTPRequest newReq = this.interceptRequest(result);
            // 记录新的request
            result.processedRequest = newReq;
            // 记录请求的api
            Log.i(TAG, "Resource api:" + newReq.getUrl());

            // Without a config a result is retried by default; a RequestResult built elsewhere
            // keeps the field's default of false.
            if (newReq.getHttpRequestConfig() != null) {
                result.shouldRetry = newReq.getHttpRequestConfig().isShouldRetry();
            }else{
                result.shouldRetry = true;// default
            }
            Log.d(TAG, "request 基础重试机制：" + result.shouldRetry);

            // Checked on the processed request because interceptors may replace the URL.
            if (newReq.getUrl() == null) {
                result.exception = new HTTPException(HTTPExceptionCode.INVALID_REQUEST_URL, "domain is null.");
                this.interceptExcetption(result);
                return result;
            } else {
                try {
                    // 创建连接
                    connection.openConnection(newReq);
                    config(connection, newReq);
                    connection.headers(newReq.getHeaders().getHeaders());
                } catch (IOException e) {
                    result.exception = new HTTPException(HTTPExceptionCode.CREATE_REQUEST_FAIL,
                        new Exception("http connect error.", e));
                    this.interceptExcetption(result);
                    return result;
                }

                if (!connection.isConnected()) {
                    Log.e(TAG, "Connection is closed!");
                    result.exception = new HTTPException(HTTPExceptionCode.CREATE_REQUEST_FAIL, new Exception("http connect closed."));
                    this.interceptExcetption(result);
                    return result;
                }

                // Cleared only when a stream body takes over the open connection; every other
                // path, including the unsupported-method return, disconnects in the finally block.
                boolean shouldCallDisconnect = true;
                try {
                    // Method names must match in upper case. HEAD makes no connection call before
                    // the response code is read, and anything else, such as "DELETE" or "get",
                    // returns REQUEST_METHOD_UNSUPPORT.
                    switch(newReq.getMethod()) {
                        case "GET":
                            connection.list(newReq);
                            break;
                        case "POST":
                            connection.create(newReq);
                            break;
                        case "PUT":
                            connection.update(newReq);
                            break;
                        case "PATCH":
                            connection.patch(newReq);
                            break;
                        case "HEAD":
                            break;
                        default:
                            result.exception = new HTTPException(HTTPExceptionCode.REQUEST_METHOD_UNSUPPORT, new Exception("unsupport request " + newReq.getMethod()));
                            this.interceptExcetption(result);
                            return result;
                    }

                    HTTPResponse response = new HTTPResponse();
                    final int code = connection.getResponseCode();
                    response.setCode(code);
                    Map<String, List<String>> headers = connection.getHeaderFields();
                    response.getHeaders().setOriginalHeaders(headers);
                    response.getHeaders().parseHeaderFileds();

                    // Only exactly 200 reads the input stream; any other code, including other 2xx
                    // codes, reads the error stream instead.
                    if (code == 200) {//针对http resp code为200的情况
                        HTTPResponseBody body;
                        // octet-stream and gzip match as substrings, image/jpeg only as the exact
                        // value, so image/jpeg followed by parameters is read as a string;
                        // everything else is read fully into memory and parsed as a string.
                        if (!connection.getContentType().contains("application/octet-stream")
                            && !connection.getContentType().contains("application/gzip")
                            && !"image/jpeg".equals(connection.getContentType())) {
                            HTTPResponseStringBody stringBody = new HTTPResponseStringBody();
                            body = stringBody;
                            stringBody.setBodyBytes(this.streamToBytes(connection.getInputStream()));
                            stringBody.parseString();
                            Log.d(TAG, "Response is String.");
                        } else {
                            Log.d(TAG, "Response is stream.");
                            // The stream body receives the connection, and shouldCallDisconnect is
                            // cleared so the finally block leaves the connection open for the body
                            // to read later.
                            body = new HTTPResponseStreamBody(connection.getInputStream(), connection);
                            shouldCallDisconnect = false;
                        }

                        body.setContentType(connection.getContentType());
                        response.setBody(body);
                    } else {
                        try {
                            byte[] errorBytes = this.streamToBytes(connection.getErrorStream());
                            // An empty or missing error body leaves the response without a body; a
                            // read failure is logged and the response is still returned with its
                            // code.
                            if (errorBytes != null && errorBytes.length != 0) {
                                Log.d(TAG, "responseCode:" + code + ",Response is exist.");
                                HTTPResponseStringBody stringBody = new HTTPResponseStringBody();
                                stringBody.setBodyBytes(errorBytes);
                                stringBody.parseString();
                                stringBody.setContentType(connection.getContentType());
                                response.setBody(stringBody);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "response code is not 200, read body error.", e);
                        }
                    }

                    // Set before the interceptors run, so an interceptor failure yields a result
                    // carrying both a response and an exception.
                    result.response = response;
                    this.interceptResponse(result);
                } catch (Exception e) {
                    result.exception = new HTTPException(HTTPExceptionCode.REQUEST_THROW_EXCEPTION_FAIL,
                        new Exception("http read error.", e));
                    this.interceptExcetption(result);
                } finally {
                    if (shouldCallDisconnect) {
                        connection.disconnect();
                    }
                }

                return result;
            }
        } catch (RuntimeException e) {
            // Builds a fresh result with hasRuntimeError set and shouldRetry left false, so
            // requestInnerWithRetry never repeats it and TaskEndRunnable reports it as a runtime
            // error.
            Log.e(TAG, "Exception in network thread.", e);
            RequestResult finalResult = new RequestResult();
            finalResult.request = request;
            finalResult.exception = new HTTPException(HTTPExceptionCode.REQUEST_THROW_RUNTIME_EXCEPTION_FAIL, new Exception("http error for RuntimeException!!", e));
            finalResult.hasRuntimeError = true;
            return finalResult;
        }
    }

    /**
     * Makes at most one retry, and only when shouldRetry is set; a non-runtime exception or a
     * response code from 400 to 599 triggers it. For example, a 503 without request config is sent
     * a second time and the second result is returned whatever it is; a 404 is retried too, a 302
     * is not.
     */
    private HTTPClientImpl.RequestResult requestInnerWithRetry(HTTPRequest request, @NonNull HTTPConnection connection) {
        HTTPClientImpl.RequestResult res = this.requestInner(request, connection);
        if (res.shouldRetry) {
            boolean retry = false;
            if (res.exception != null && !res.hasRuntimeError) {
                retry = true;
            }

            boolean canRequeryInner = res.response != null && 400 <= res.response.getCode() && res.response.getCode() < 600;
            if (retry || canRequeryInner) {
                Log.d(TAG, "request 基础重试机制 尝试重试");
                res = this.requestInner(request, connection);
            }
        }

        return res;
    }

    /**
     * Returns null for a null stream, otherwise every byte read in 4096-byte chunks until read
     * returns 0 or -1; closing a ByteArrayOutputStream has no effect on the bytes already copied.
     */
    private byte[] streamToBytes(InputStream is) throws IOException {
        if (is == null) {
            return null;
        }
        byte[] buffer = new byte[4096];
        int count;
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        try {
            while ((count = is.read(buffer)) > 0) {
                os.write(buffer, 0, count);
            }

            return os.toByteArray();
        } finally {
            try {
                os.close();
            } catch (IOException e) {
                Log.e(HTTPClientImpl.TAG, "", e);
            }

        }
    }

    /**
     * Carries one attempt's outcome. request is the caller's request with headers merged,
     * processedRequest is the interceptor copy actually sent, and exception and response may both
     * be set when a response interceptor fails.
     */
    public static class RequestResult {
        public HTTPRequest request;
        public HTTPRequest processedRequest;
        public HTTPException exception;
        public HTTPResponse response;
        public boolean hasRuntimeError = false;
        public boolean shouldRetry;

        public RequestResult() {
        }
    }

}
