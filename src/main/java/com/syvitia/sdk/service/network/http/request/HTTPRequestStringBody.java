/*
 * A request body holding a string, either given directly or built from a map as key=value pairs
 * joined by "&", and sent as UTF-8 bytes. A null or empty string yields no bytes, so
 * HTTPConnectionImpl sends no body for it.
 */
package com.syvitia.sdk.service.network.http.request;

import com.syvitia.util.IGGURLEncoder;
import com.syvitia.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Set;

/**
 * <p>HTTPRequestStringBody class.</p>
 */

public class HTTPRequestStringBody extends HTTPRequestBody {
    private static final String TAG = "HTTPRequestStringBody";

    private String content;

    /**
     * <p>Getter for the field <code>content</code>.</p>
     *
     * @return a {@link String} object.
     */
    public String getContent() {
        return content;
    }

    /**
     * <p>Setter for the field <code>content</code>.</p>
     *
     * @param content a {@link String} object.
     */
    public void setContent(String content) {
        this.content = content;
    }

    /** {@inheritDoc} */
    @Override
    public byte[] getBytes() {
        // Returns null rather than an empty array, so write in HTTPConnectionImpl skips the stream
        // and length reports 0.
        if(content == null || "".equals(content)) {
            return null;
        }

        try {
            // UTF-8 is a charset every Java platform must support, so in practice the catch and
            // the final return null are not reached.
            return content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.e("", "",e);
        }
        return null;
    }

    @Override
    public long length() {
        if(content != null){
            byte[] bytes = getBytes();
            // Counts UTF-8 bytes, not characters: "é" gives 2.
            return bytes == null ? 0 : bytes.length;
        }
        return 0;
    }

    public HTTPRequestStringBody(Map<String, String> params){
        // A null or empty map leaves content null. Keys are used as given and values are
        // URL-encoded. A pair with a null value is logged and dropped, so a map whose values are
        // all null yields an empty string, which getBytes also treats as no body.
        if (params != null && params.size() != 0) {
            Set<String> keys = params.keySet();

            StringBuilder paramsBuilder = new StringBuilder("");
            for (String key : keys) {
                String value = params.get(key);
                if(value == null){
                    LogUtils.w(TAG,"param {"+key+"} is null,make sure param is valid!");
                    continue;
                }
                value = IGGURLEncoder.encode(value);

                paramsBuilder.append(key)
                        .append("=")
                        .append(value)
                        .append("&");
            }

            if(paramsBuilder.length() > 0){
                paramsBuilder.deleteCharAt(paramsBuilder.length() - 1);
            }
            this.content = paramsBuilder.toString();
        }
    }

    public HTTPRequestStringBody(String params){
        this.content = params;
    }

    public HTTPRequestStringBody(HTTPRequestStringBody body){
        // body must be non-null. Sharing the String is enough because strings are immutable, and
        // setContent on either body only replaces that body's reference.
        this.content = body.content;
    }
}
