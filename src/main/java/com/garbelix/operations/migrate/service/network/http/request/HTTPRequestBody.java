package com.garbelix.operations.migrate.service.network.http.request;

import java.io.OutputStream;

/**
 * A request body: its length, its content type and the writing of its bytes.
 */
public abstract class HTTPRequestBody {

    /**
     * The default suits bodies built from form params; a body of other content must set its own
     * type.
     */
    public String contentType = "application/x-www-form-urlencoded";

    public abstract long length();

    /**
     * Writes the whole body into os while the listener follows the writing.
     */
    public abstract void readBytes(OutputStream os, HTTPRequestWriteListener listener) throws Exception;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
