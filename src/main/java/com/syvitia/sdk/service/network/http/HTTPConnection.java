/*
 * Declares the calls a transport offers for one exchange: setup calls that take plain values, four
 * send calls that each take an HTTPRequest, and response getters named like those of
 * java.net.HttpURLConnection.
 */
package com.syvitia.sdk.service.network.http;

import com.syvitia.sdk.service.network.http.request.HTTPRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * One HTTP exchange: open, configure, send by method (list = GET, create = POST, update = PUT,
 * patch = PATCH), then read the response.
 */
public interface HTTPConnection {
    void openConnection(HTTPRequest request) throws IOException;

    boolean isConnected();

    void headers(Map<String, String> headers);

    void setDoInput(boolean doInput);

    void setDoOutput(boolean doOutput);

    void setUseCaches(boolean useCaches);

    void setConnectTimeout(int timeoutMillis);

    void setReadTimeout(int timeoutMillis);

    void list(HTTPRequest request) throws IOException;

    void create(HTTPRequest request) throws IOException;

    void update(HTTPRequest request) throws IOException;

    void patch(HTTPRequest request) throws IOException;

    void disconnect();

    int getResponseCode() throws IOException;

    /**
     * Each header name maps to a list because a response may repeat a header.
     */
    Map<String, List<String>> getHeaderFields();

    String getContentType();

    InputStream getInputStream() throws IOException;

    /**
     * Declared apart from getInputStream and may throw IOException like it.
     */
    InputStream getErrorStream() throws IOException;
}
