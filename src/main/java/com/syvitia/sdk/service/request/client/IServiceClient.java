package com.syvitia.sdk.service.request.client;

import java.util.HashMap;
import java.util.Map;

/**
 * A client of one service API base URL.
 */
public interface IServiceClient {
    /**
     * Sends a GET to the base URL plus path with the given query parameters and headers, and
     * reports to the listener before returning.
     */
    void get(String path, HashMap<String, String> params, Map<String, String> heads, ServiceClientResponseListener listener);
}
