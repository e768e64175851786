package com.syvitia.sdk.service.request.general;

import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;

import java.util.HashMap;
import java.util.Map;

/**
 * For requests that need no headers of their own: adds none to the client's defaults.
 */
public class IGGDefaultRequestHeaders implements HTTPRequestHeadersDelegate {
    @Override
    public Map<String, String> getHeaders() {
        // A fresh map on every call, so adding to it does not affect other requests.
        return new HashMap<>();
    }
}
