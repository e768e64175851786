/*
 * Holds a response body as raw bytes and as a string that starts empty; setBodyBytes stores bytes
 * only, so parseString must run before getString returns their text.
 */
package com.garbelix.operations.migrate.service.network.http.response;

import com.garbelix.operations.migrate.utils.Log;

import java.io.UnsupportedEncodingException;

public class HTTPResponseStringBody extends HTTPResponseBody {
    public String body = "";
    public byte[] bodyBytes = null;
    public static final String TAG = "HTTPResponseStringBody";

    public String getString() {
        return this.body;
    }

    /**
     * Decodes bodyBytes as UTF-8 into body on each call; with null or empty bytes body is left as
     * is, such as a value from setBodyString.
     */
    public String parseString() {
        if (this.bodyBytes != null && this.bodyBytes.length != 0) {
            try {
                this.body = new String(this.bodyBytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e("HTTPResponseStringBody", "", e);
            }

            return this.body;
        } else {
            return this.body;
        }
    }

    public void setBodyBytes(byte[] bodyBytes) {
        this.bodyBytes = bodyBytes;
    }

    public void setBodyString(String body) {
        this.body = body;
    }
}
