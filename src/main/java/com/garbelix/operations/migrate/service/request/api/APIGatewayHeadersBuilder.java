package com.garbelix.operations.migrate.service.request.api;

import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;

import java.util.Map;

/**
 * Computes the headers a request carries to the API gateway (date, digest, signature...).
 */
public interface APIGatewayHeadersBuilder {
    /**
     * The headers are computed from the request, so build them only once its URL, method and body
     * are final.
     */
    Map<String, String> build(HTTPRequest request);
}
