/*
 * Abstracts the HTTP connection that HTTPClientImpl drives for each attempt. The order is
 * openConnection, then timeouts, flags and headers, then isConnected, then at most one of list,
 * create, update or patch chosen by method. After that come the response code, header fields,
 * content type and one of the two streams, and finally disconnect unless a stream body keeps the
 * connection.
 */
package com.garbelix.operations.migrate.service.network.http;

import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * http 连接接口
 *
 * @描述: 主要进行真正的http请求和回调数据的封装
 */
public interface HTTPConnection {
    /**
     * 做真正的http 连接
     *
     * @param request http封装类
     */
    void openConnection(HTTPRequest request) throws IOException;

    /**
     * 设置是否支持输入流的输入
     *
     * @param state 是否支持
     */
    void setDoInput(boolean state);

    /**
     * 设置是否能缓存数据
     *
     * @param state 是否能缓存
     */
    void setUseCaches(boolean state);

    /**
     * 设置http是否支持输出流的输出
     *
     * @param state 是否支持
     */
    void setDoOutput(boolean state);

    void headers(Map<String, String> headers);

    void setConnectTimeout(int connectTimeout);

    void setReadTimeout(int readTimeOut);

    boolean isConnected();

    int getResponseCode() throws IOException;

    Map<String, List<String>> getHeaderFields();

    String getContentType();

    InputStream getInputStream() throws IOException;

    InputStream getErrorStream() throws IOException;

    /**
     * Called for GET, while create, update and patch serve POST, PUT and PATCH; HEAD calls none of
     * them.
     */
    void list(HTTPRequest request)  throws IOException;

    void create(HTTPRequest request) throws IOException;

    void update(HTTPRequest request) throws IOException;

    void patch(HTTPRequest request) throws IOException;

    /**
     * HTTPClientImpl skips this call when a stream body receives the connection.
     */
    void disconnect();

}
