/*
 * A request body backed by a byte array: getBytes returns that array, and length reports its size,
 * or 0 when it is null.
 */
package com.syvitia.sdk.service.network.http.request;

/**
 * <p>HTTPRequestBytesBody class.</p>
 */

public class HTTPRequestBytesBody extends HTTPRequestBody {

    private byte[] content;

    @Override
    public byte[] getBytes() {
        return content;
    }

    @Override
    public long length() {
        if(content != null){
            return content.length;
        }
        return 0;
    }

    /**
     * bytes must be non-null, since its length is read first. content ends up as the caller's
     * array, so later changes to that array alter the body.
     */
    public HTTPRequestBytesBody(byte[] bytes){
        content = new byte[bytes.length];
        System.arraycopy(bytes,0,content,0,bytes.length);
        content = bytes;
    }

    /**
     * requestBody and its content must be non-null; the new body holds the same array as
     * requestBody.
     */
    public HTTPRequestBytesBody(HTTPRequestBytesBody requestBody){
        content = new byte[requestBody.content.length];
        System.arraycopy(requestBody.content,0,content,0,requestBody.content.length);
        content = requestBody.content;
    }
}
