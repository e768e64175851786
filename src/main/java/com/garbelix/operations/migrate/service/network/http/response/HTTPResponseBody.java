package com.garbelix.operations.migrate.service.network.http.response;

import java.io.IOException;

/**
 * A response body (text or stream) with its content type.
 */
public abstract class HTTPResponseBody {

    /**
     * Null until set; nothing here gives a default.
     */
    public String contentType;

    /**
     * The whole body as text; ServiceRequest treats a null result like an empty body.
     */
    public abstract String getString();

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Releases what the body holds open; a text body holds nothing.
     */
    public void closeStream() throws IOException {
    }
}
