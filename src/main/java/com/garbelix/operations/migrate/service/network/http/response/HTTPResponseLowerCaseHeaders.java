/*
 * Builds a case-insensitive view of an HTTPResponseHeaders by copying its original and flattened
 * maps with every non-null name lowercased. The copies are made once in the constructor, so names
 * added to the source afterwards are not seen here. Lookups try the name as given first and fall
 * back to its lowercase form.
 */
package com.garbelix.operations.migrate.service.network.http.response;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HTTPResponseLowerCaseHeaders {
    public Map<String, String> headers = new HashMap();
    public HTTPResponseHeaders httpResponseHeaders;
    public Map<String, List<String>> originalHeaders = new HashMap();

    public HTTPResponseLowerCaseHeaders(HTTPResponseHeaders responseHeaders) {
        this.httpResponseHeaders = responseHeaders;

        String lowerKey;
        if (responseHeaders.getOriginalHeaders() != null) {
            for (String key : responseHeaders.getOriginalHeaders().keySet()) {
                if (key == null) {
                    this.originalHeaders.put(key, responseHeaders.getOriginalHeaders().get(key));
                } else {
                    // Locale.US keeps lowercasing independent of the device locale; if two names
                    // differ only in case, both land on one key and whichever the HashMap iterates
                    // last wins.
                    lowerKey = key.toLowerCase(Locale.US);
                    this.originalHeaders.put(lowerKey, responseHeaders.getOriginalHeaders().get(key));
                }
            }
        }

        if (responseHeaders.getHeaders() != null) {
            for (String key : responseHeaders.getHeaders().keySet()) {
                if (key == null) {
                    this.headers.put(key, responseHeaders.getHeaders().get(key));
                } else {
                    lowerKey = key.toLowerCase(Locale.US);
                    this.headers.put(lowerKey, responseHeaders.getHeaders().get(key));
                }
            }
        }
    }

    /**
     * A null or empty value under the given name falls through to the lowercase lookup, so
     * "Content-Type" finds a value stored as "content-type".
     */
    public String getHeaderWithLowerCaseKey(String upKey) {
        String value = this.headers.get(upKey);
        return TextUtils.isEmpty(value) ? this.headers.get(upKey.toLowerCase(Locale.US)) : value;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public List<String> getHeadersWithLowerCaseKey(String upKey) {
        List<String> values = this.originalHeaders.get(upKey);
        return values != null && values.size() != 0 ? values : this.originalHeaders.get(upKey.toLowerCase(Locale.US));
    }

    public Map<String, List<String>> getOriginalHeaders() {
        return originalHeaders;
    }

    public String toString() {
        return "HTTPResponseLowerCaseHeaders{originalHeaders=" + this.originalHeaders + "}";
    }
}
