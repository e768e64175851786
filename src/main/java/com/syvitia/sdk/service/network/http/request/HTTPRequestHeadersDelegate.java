package com.syvitia.sdk.service.network.http.request;

import java.util.Map;

/**
 * Supplies extra headers for a request at the moment it is sent.
 */
public interface HTTPRequestHeadersDelegate {
    /**
     * An empty map adds nothing (see IGGDefaultRequestHeaders).
     */
    Map<String, String> getHeaders();
}
