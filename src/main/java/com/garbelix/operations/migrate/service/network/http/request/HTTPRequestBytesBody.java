/*
 * A request body backed by a byte array. length reports the array size, or 0 if content is null.
 * readBytes writes the whole array in one call without notifying the listener, so callers see no
 * progress events for this body type.
 */
package com.garbelix.operations.migrate.service.network.http.request;

import java.io.OutputStream;

public class HTTPRequestBytesBody extends HTTPRequestBody {
    public byte[] content;

    public HTTPRequestBytesBody(byte[] content) {
        this.content = new byte[content.length];
        System.arraycopy(content, 0, this.content, 0, content.length);
        this.content = content;
    }

    public HTTPRequestBytesBody(HTTPRequestBytesBody body) {
        content = new byte[body.content.length];
        System.arraycopy(body.content, 0, this.content, 0, body.content.length);
        this.content = body.content;
    }

    @Override
    public long length() {
        return (content != null ? content.length : 0);
    }

    @Override
    public void readBytes(OutputStream os, HTTPRequestWriteListener listener) throws Exception {
        os.write(content);
    }
}
