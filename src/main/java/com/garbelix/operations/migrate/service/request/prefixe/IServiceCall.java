package com.garbelix.operations.migrate.service.request.prefixe;

import com.garbelix.operations.migrate.service.request.cgi.ServiceRequest;

/**
 * Sends service requests; the request's listener gets the result.
 */
public interface IServiceCall {
    /**
     * Returns nothing; the outcome reaches only the request's finish listener.
     */
    void call(ServiceRequest request);
}
