package com.syvitia.sdk.service.request.cgi.builder;

import com.garbelix.operations.migrate.service.helper.prefixengine.RuleType;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.utils.modules.ModulesManager;

/**
 * A request to an API of the payment service (PMS); the path is appended to its base URL.
 */
public class IGGServiceRequestPMSBuilder extends IGGServiceRequest.Builder {
    public IGGServiceRequestPMSBuilder(String path) {
        // The URL is resolved once, at construction, and is not looked up again on build.
        super(ModulesManager.serviceURLBuilderManager().getServiceURL(RuleType.PMS, path));
    }
}
