/*
 * Holds request headers in a HashMap, so iteration order is not insertion order and a repeated key
 * overwrites the earlier value. The copy constructor fills a new map, so changes to the copy leave
 * the source alone.
 */
package com.garbelix.operations.migrate.service.network.http.request;

import java.util.HashMap;
import java.util.Map;

public class HTTPRequestHeaders {

    public Map<String, String> headers;

    public HTTPRequestHeaders() {
        headers = new HashMap<>();
    }

    public HTTPRequestHeaders(HTTPRequestHeaders requestHeaders) {
        headers = new HashMap<>();
        headers.putAll(requestHeaders.getHeaders());
    }

    public void addHeader(String key, String value) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put(key, value);
    }

    /**
     * A null map is ignored. Otherwise the entries are merged, replacing the values of keys
     * already present.
     */
    public void addHeaders(Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        if (this.headers == null) {
            this.headers = new HashMap<>();
        }
        this.headers.putAll(headers);
    }

    public String get(String key) {
        return headers.get(key);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String remove(String key) {
        return headers.remove(key);
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public String toString() {
        return "" + headers;
    }
}
