/*
 * Resolves a URL builder for the request's rule from the configuration, wraps it with a fresh HTTP
 * client in a MultiLinkImpl, and sends the request through it.
 */
package com.garbelix.operations.migrate.service.request.prefixe;

import com.garbelix.operations.migrate.service.request.api.MultiLinkImpl;
import com.garbelix.operations.migrate.service.request.cgi.ServiceRequest;
import com.garbelix.operations.migrate.utils.common.ServiceURLBuilder;
import com.garbelix.operations.migrate.utils.factory.Factory;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;

/**
 * Sends service requests unsigned, to the server-list prefixes of the request's rule as the
 * ServiceURLBuilderManager gives them.
 */
public class ServiceCall implements IServiceCall {

    @Override
    public void call(ServiceRequest request) {
        ServiceURLBuilder urlBuilder = ModulesManager.serviceURLBuilderManager()
                .getServiceURLBuilder(ModulesManager.getConfiguration(), request.getRuleType(), "");
        // A new client and a new MultiLinkImpl are made on every call, and nothing is kept between
        // requests.
        request.send(new MultiLinkImpl(ModulesManager.getContext(), Factory.httpFactory().createHTTPClient(), urlBuilder));
    }
}
