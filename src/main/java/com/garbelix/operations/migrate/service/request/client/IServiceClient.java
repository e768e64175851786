/*
 * Contract for asking a service path for JSON by GET or POST; results come back through the
 * listener, not a return value.
 */
package com.garbelix.operations.migrate.service.request.client;

import com.garbelix.operations.migrate.service.request.cgi.ServiceRequest;

import java.util.Map;

/**
 * Requests JSON from paths of a service.
 */
public interface IServiceClient {

    void get(String path, Map<String, String> params, ServiceRequest.ServiceRequestFinishListener listener);

    void post(String path, Map<String, String> params, ServiceRequest.ServiceRequestFinishListener listener);
}
