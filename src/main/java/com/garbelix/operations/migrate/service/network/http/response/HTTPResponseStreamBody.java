/*
 * Wraps a live response stream together with the connection it came from; callers read through
 * byteStream(), and getString() always returns an empty string, so content is available only by
 * reading the stream.
 */
package com.garbelix.operations.migrate.service.network.http.response;

import com.garbelix.operations.migrate.service.network.http.HTTPConnection;

import java.io.IOException;
import java.io.InputStream;

public class HTTPResponseStreamBody extends HTTPResponseBody {
    public static final String TAG = "HTTPResponseStreamBody";
    public HTTPConnection connection = null;
    public InputStream inputStream = null;

    public HTTPResponseStreamBody(InputStream inputStream, HTTPConnection connection) {
        this.inputStream = inputStream;
        this.connection = connection;
    }

    public InputStream byteStream() {
        return this.inputStream;
    }

    /**
     * Disconnects the connection before closing the stream, and skips either step when its
     * reference is null.
     */
    public void closeStream() throws IOException {
        super.closeStream();
        if (this.connection != null) {
            this.connection.disconnect();
        }

        if (this.inputStream != null) {
            this.inputStream.close();
        }

    }

    public String getString() {
        return "";
    }
}
