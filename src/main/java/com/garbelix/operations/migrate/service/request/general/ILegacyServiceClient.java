package com.garbelix.operations.migrate.service.request.general;

import com.garbelix.operations.migrate.service.network.http.HTTPCall;
import com.garbelix.operations.migrate.service.request.api.HTTPServiceCallback;

import java.util.Map;

/**
 * Sends plain requests to paths of one service and hands back the raw response.
 */
public interface ILegacyServiceClient {

    /**
     * The callback gets the raw response of any status; nothing here checks the status or parses
     * JSON.
     */
    HTTPCall get(String path, Map<String, String> headers, Map<String, String> params, HTTPServiceCallback callback);

    HTTPCall post(String path, Map<String, String> headers, Map<String, String> params, HTTPServiceCallback callback);
}
