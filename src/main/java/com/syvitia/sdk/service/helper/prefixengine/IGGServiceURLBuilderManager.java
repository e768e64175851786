package com.syvitia.sdk.service.helper.prefixengine;

import android.content.Context;

import com.garbelix.operations.migrate.service.helper.prefixengine.RuleType;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.sdk.utils.modules.Module;

/**
 * Builds the full URL of a service API from its rule type (API gateway, UMS, PMS) and path.
 */
public class IGGServiceURLBuilderManager implements Module {
    public String getServiceURL(RuleType ruleType, String path) {
        // Plain concatenation: no slash is added or removed, so the prefix and path must meet
        // exactly.
        return IGGURLHelper.getServiceURL(ruleType) + path;
    }

    @Override
    public void onPreInit(Context context) {
    }

    @Override
    public void onAsyncInit() {
    }

    @Override
    public void onInitFinish() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onGameIdChange(String oldValue, String newValue) {
    }

    @Override
    public void onIGGIdChange(String oldValue, String newValue) {
    }
}
