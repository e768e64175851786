/*
 * Keeps response headers in two forms: originalHeaders, mapping a name to a list of values, and
 * headers, mapping a name to one string. parseHeaderFileds flattens originalHeaders through
 * getResponseHeaders and merges the result into headers with addHeaders, so it must run after
 * originalHeaders is set for get() to see those values.
 */
package com.garbelix.operations.migrate.service.network.http.response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HTTPResponseHeaders {
    public Map<String, String> headers = new HashMap();
    public Map<String, List<String>> originalHeaders = new HashMap();

    /**
     * Each list is joined with single spaces, so ["a=1", "b=2"] becomes "a=1 b=2"; under a null
     * name the joined text itself becomes the key and the value is empty.
     */
    private Map<String, String> getResponseHeaders(Map<String, List<String>> headerMap) {
        if (headerMap == null) {
            return null;
        } else {
            Map<String, String> headers = new HashMap<String, String>();

            for (String key : headerMap.keySet()) {
                List<String> values = headerMap.get(key);
                StringBuilder builder = new StringBuilder();
                for (String value : values) {
                    builder.append(value).append(" ");
                }
                builder.deleteCharAt(builder.length() - 1);
                if (key == null) {
                    headers.put(builder.toString(), "");
                } else {
                    headers.put(key, builder.toString());
                }
            }

            return headers;
        }
    }

    /**
     * putAll replaces values for names already present; a null map is ignored, and a null headers
     * field, possible after setHeaders(null), is replaced by a new map first.
     */
    public void addHeaders(Map<String, String> headerMap) {
        if (headerMap == null) {
            return;
        } else {
            if (this.headers == null) {
                this.headers = new HashMap();
            }

            this.headers.putAll(headerMap);
        }
    }

    public String get(String headerKey) {
        return this.headers.get(headerKey);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, List<String>> getOriginalHeaders() {
        return originalHeaders;
    }

    public void parseHeaderFileds() {
        this.addHeaders(this.getResponseHeaders(this.originalHeaders));
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setOriginalHeaders(Map<String, List<String>> originalHeaders) {
        this.originalHeaders = originalHeaders;
    }

    public String toString() {
        String result = "" + this.headers;
        return result;
    }
}
