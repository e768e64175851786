package com.garbelix.operations.migrate.service.network.http.request;

import java.util.Map;

/**
 * Supplies extra headers at the time a request is sent.
 */
public interface HTTPRequestHeadersDelegate {
    /**
     * Taken when the request is sent, not when it is built, so the values can differ per send.
     */
    Map<String, String> getHeaders();
}
