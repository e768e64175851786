package com.syvitia.sdk.service.request.cgi.builder;

import com.garbelix.operations.migrate.service.helper.prefixengine.RuleType;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.utils.modules.ModulesManager;

/**
 * A request to an API of the UMS (account) service; the path is appended to its base URL.
 */
public class IGGServiceRequestUMSBuilder extends IGGServiceRequest.Builder {
    public IGGServiceRequestUMSBuilder(String path) {
        // Resolved when the builder is made; the super constructor keeps it as the final url.
        super(ModulesManager.serviceURLBuilderManager().getServiceURL(RuleType.UMS, path));
    }
}
