/*
 * Passes plain GET and POST calls straight to an HTTPService and returns its HTTPCall, with
 * headers and parameters unchanged.
 */
package com.garbelix.operations.migrate.service.request.general;

import com.garbelix.operations.migrate.service.network.http.HTTPCall;
import com.garbelix.operations.migrate.service.request.api.GenericSingleLinkImpl;
import com.garbelix.operations.migrate.service.request.api.HTTPService;
import com.garbelix.operations.migrate.service.request.api.HTTPServiceCallback;

import java.util.Map;

/**
 * Sends plain requests through a service, or to one base URL (then unsigned).
 */
public class LegacyServiceClient implements ILegacyServiceClient {

    public HTTPService httpService;

    public LegacyServiceClient(HTTPService httpService) {
        this.httpService = httpService;
    }

    public LegacyServiceClient(String baseUrl) {
        // Builds a single-link service on the base URL with null as its second argument, so every
        // request goes to that one base.
        this(GenericSingleLinkImpl.create(baseUrl, null));
    }

    @Override
    public HTTPCall get(String path, Map<String, String> headers, Map<String, String> params, HTTPServiceCallback callback) {
        // Nothing is checked or changed here; the callback and the returned call come directly
        // from the service.
        return httpService.get(path, headers, params, callback);
    }

    @Override
    public HTTPCall post(String path, Map<String, String> headers, Map<String, String> params, HTTPServiceCallback callback) {
        return httpService.post(path, headers, params, callback);
    }
}
