/*
 * Turns GET and POST calls into ServiceRequests under the API gateway rule, carrying the given
 * parameters and listener, and sends them through the held HTTPService.
 */
package com.garbelix.operations.migrate.service.request.client;

import com.garbelix.operations.migrate.service.helper.prefixengine.RuleType;
import com.garbelix.operations.migrate.service.request.api.HTTPService;
import com.garbelix.operations.migrate.service.request.cgi.ServiceRequest;

import java.util.Map;

/**
 * Requests JSON from paths of a service (the API gateway service the factory gives).
 */
public class SimpleServiceClient implements IServiceClient {

    /**
     * Public and mutable; each send reads it at call time, so replacing it redirects later
     * requests.
     */
    public HTTPService httpService;

    public SimpleServiceClient(HTTPService httpService) {
        this.httpService = httpService;
    }

    @Override
    public void get(String path, Map<String, String> params, ServiceRequest.ServiceRequestFinishListener listener) {
        send(path, params, ServiceRequest.RequestMethod.GET, listener);
    }

    @Override
    public void post(String path, Map<String, String> params, ServiceRequest.ServiceRequestFinishListener listener) {
        send(path, params, ServiceRequest.RequestMethod.POST, listener);
    }

    private void send(String path, Map<String, String> params, ServiceRequest.RequestMethod method,
                      ServiceRequest.ServiceRequestFinishListener listener) {
        // Both get and post end here and differ only in method; the rule type stays APIGATEWAY
        // whatever the path.
        new ServiceRequest.Builder(path, RuleType.APIGATEWAY).parameters(params).method(method)
                .requestFinishListener(listener).build().send(httpService);
    }
}
