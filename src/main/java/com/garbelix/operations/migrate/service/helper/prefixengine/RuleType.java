package com.garbelix.operations.migrate.service.helper.prefixengine;

/**
 * Business types in GPC, each with its own server list rule.
 */
public enum RuleType {

    /**
     * Each constant carries the rule key string, read through getName().
     */
    UMS("ums_rr"),
    PMS("pms_rr"),
    APIGATEWAY("api_gateway");

    public String name;

    RuleType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
