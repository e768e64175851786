/*
 * execute runs perform inside an HTTPTask and returns the filled Result. perform merges the
 * delegate's headers, checks the URL, opens and configures the connection, and dispatches on the
 * method. It then reads the status and body, recording the first failure as an HTTPException in
 * the Result rather than throwing it. errorCode then folds the Result into one service error code.
 */
package com.syvitia.sdk.service.network.http;

import com.garbelix.operations.migrate.error.UnderlyingErrorCode.ServiceErrorCode;
import com.garbelix.operations.migrate.service.network.http.HTTPException;
import com.garbelix.operations.migrate.service.network.http.HTTPExceptionCode;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestConfig;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Sends an HTTPRequest through an HTTPConnectionImpl on the calling thread and reads the whole
 * response as UTF-8 text.
 */
public class HTTPClientImpl {
    private static final String TAG = "HTTPClientImpl";

    /**
     * The outcome of one request: the HTTP status code and body, or the exception that stopped
     * it (code stays -1 when no response was read).
     */
    public static class Result {
        public HTTPRequest request;
        public int code = -1;
        public String body;
        public HTTPException exception;

        /**
         * The transport error code (UnderlyingErrorCode.ServiceErrorCode): 0 for status 200,
         * INVALID_REQUEST_URL (3000) without a URL, SYSTEM_NETWORK_ERROR (4000) when sending or
         * reading failed, REMOTE_SERVICE_ERROR (6000) for another status code.
         */
        public int errorCode() {
            // An exception wins over the status: if reading the body fails after a 200 was read,
            // the code is 200 yet the error is 4000.
            if (exception != null) {
                return exception.getError() == HTTPExceptionCode.INVALID_REQUEST_URL
                        ? ServiceErrorCode.INVALID_REQUEST_URL : ServiceErrorCode.SYSTEM_NETWORK_ERROR;
            }
            // Only 200 counts as success; 201 or 204 give 6000 as well.
            return code == 200 ? 0 : ServiceErrorCode.REMOTE_SERVICE_ERROR;
        }
    }

    public Result execute(final HTTPRequest request) {
        HTTPTask task = new HTTPTask(new HTTPTask.TaksRunnable() {
            @Override
            Result httpRequest() {
                // A new connection is made for every request.
                return perform(request, new HTTPConnectionImpl());
            }
        });
        // The task is run and its result read straight after, on this thread.
        task.run();
        return task.getResult();
    }

    private Result perform(HTTPRequest request, HTTPConnection connection) {
        Result result = new Result();
        result.request = request;
        // Delegate headers are merged before the URL check and before they are copied onto the
        // connection.
        if (request.getHeadersDelegate() != null) {
            request.getHeaders().addHeaders(request.getHeadersDelegate().getHeaders());
        }
        // Without a URL nothing is opened and the code stays -1.
        if (request.getUrl() == null) {
            result.exception = new HTTPException(HTTPExceptionCode.INVALID_REQUEST_URL, "url is null.");
            return result;
        }
        LogUtils.logHTTP(request.getMethod() + " " + request.getUrl());
        try {
            connection.openConnection(request);
            HTTPRequestConfig config = request.getHttpRequestConfig();
            if (config != null) {
                connection.setConnectTimeout(config.getConnectTimeOut());
                connection.setReadTimeout(config.getReadTimeOut());
                connection.setDoInput(config.isDoInput());
                connection.setUseCaches(config.isUseCaches());
            }
            connection.setDoOutput(request.enableDoOutput());
            connection.headers(request.getHeaders().getHeaders());
        } catch (IOException e) {
            result.exception = new HTTPException(HTTPExceptionCode.CREATE_REQUEST_FAIL, e);
            return result;
        }
        try {
            // String.valueOf turns a null method into "null", which falls to the default case;
            // returning there still disconnects through the finally block.
            switch (String.valueOf(request.getMethod())) {
                case HTTPRequest.GET:
                    connection.list(request);
                    break;
                case HTTPRequest.POST:
                    connection.create(request);
                    break;
                case HTTPRequest.PUT:
                    connection.update(request);
                    break;
                case HTTPRequest.PATCH:
                    connection.patch(request);
                    break;
                default:
                    result.exception = new HTTPException(HTTPExceptionCode.REQUEST_METHOD_UNSUPPORT, "unsupported method " + request.getMethod());
                    return result;
            }
            result.code = connection.getResponseCode();
            // Statuses below 400 are read from the input stream and the others from the error
            // stream, so a 404 body is still returned.
            result.body = read(result.code < 400 ? connection.getInputStream() : connection.getErrorStream());
            LogUtils.logHTTP(result.code + " " + request.getUrl());
        } catch (IOException e) {
            result.exception = new HTTPException(HTTPExceptionCode.REQUEST_THROW_EXCEPTION_FAIL, e);
        } finally {
            connection.disconnect();
        }
        return result;
    }

    private static String read(InputStream in) throws IOException {
        // A null stream yields an empty body instead of failing.
        if (in == null) {
            return "";
        }
        // The stream is closed once read, whether or not reading succeeds.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Decoding only after all bytes are gathered keeps intact a multi-byte character that
            // is split across two 4096-byte reads.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
