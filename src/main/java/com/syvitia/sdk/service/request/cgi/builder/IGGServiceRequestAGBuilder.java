package com.syvitia.sdk.service.request.cgi.builder;

import com.garbelix.operations.migrate.service.helper.prefixengine.RuleType;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.utils.modules.ModulesManager;

/**
 * A request to an API of the API gateway; the path is appended to the gateway's base URL.
 */
public class IGGServiceRequestAGBuilder extends IGGServiceRequest.Builder {
    public IGGServiceRequestAGBuilder(String path) {
        // The full URL is fixed when this builder is constructed and stays fixed for every request
        // it builds.
        super(ModulesManager.serviceURLBuilderManager().getServiceURL(RuleType.APIGATEWAY, path));
    }
}
