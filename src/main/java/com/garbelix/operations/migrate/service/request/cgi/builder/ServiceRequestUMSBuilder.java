package com.garbelix.operations.migrate.service.request.cgi.builder;

import com.garbelix.operations.migrate.service.helper.prefixengine.RuleType;
import com.garbelix.operations.migrate.service.request.cgi.ServiceRequest;

/**
 * Builds a request to a path of the user service (UMS).
 */
public class ServiceRequestUMSBuilder extends ServiceRequest.Builder {

    /**
     * Rule UMS makes ServiceCall take the user service's server-list prefixes.
     */
    public ServiceRequestUMSBuilder(String path) {
        super(path, RuleType.UMS);
    }
}
