package com.garbelix.operations.migrate.service.request.cgi.builder;

import com.garbelix.operations.migrate.service.helper.prefixengine.RuleType;
import com.garbelix.operations.migrate.service.request.cgi.ServiceRequest;

/**
 * Builds a request to a path of the API gateway.
 */
public class ServiceRequestAGBuilder extends ServiceRequest.Builder {

    /**
     * Rule APIGATEWAY makes ServiceCall take the gateway's server-list prefixes.
     */
    public ServiceRequestAGBuilder(String path) {
        super(path, RuleType.APIGATEWAY);
    }
}
