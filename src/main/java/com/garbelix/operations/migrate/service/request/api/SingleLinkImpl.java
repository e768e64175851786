/*
 * Maps each path to one URL joined onto the fixed base URL, so a request has no fallback link.
 */
package com.garbelix.operations.migrate.service.request.api;

import com.garbelix.operations.migrate.service.network.http.HTTPClient;
import com.garbelix.operations.migrate.utils.common.ServiceURLBuilder;

import java.util.Collections;
import java.util.List;

/**
 * Sends every path to one base URL.
 */
public class SingleLinkImpl extends LinkHTTPService {

    public String baseUrl;

    public SingleLinkImpl(String baseUrl, HTTPClient restAPIClient) {
        super(restAPIClient);
        this.baseUrl = baseUrl;
    }

    @Override
    public List<String> urls(String path) {
        // A null base gives no URLs, and LinkCall then reports an INVALID_REQUEST_URL connection
        // error.
        if (baseUrl == null) {
            return Collections.emptyList();
        }
        return Collections.singletonList(ServiceURLBuilder.join(baseUrl, path));
    }
}
