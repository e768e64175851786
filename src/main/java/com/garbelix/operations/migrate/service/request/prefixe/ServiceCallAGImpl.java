package com.garbelix.operations.migrate.service.request.prefixe;

import com.garbelix.operations.migrate.service.request.api.HTTPService;
import com.garbelix.operations.migrate.service.request.cgi.ServiceRequest;

/**
 * Sends service requests through an API gateway service, which signs them.
 */
public class ServiceCallAGImpl implements IServiceCall {

    public HTTPService httpService;

    public ServiceCallAGImpl(HTTPService httpService) {
        this.httpService = httpService;
    }

    @Override
    public void call(ServiceRequest request) {
        // The request's rule type is not used here; httpService alone decides where the request
        // goes.
        request.send(httpService);
    }
}
