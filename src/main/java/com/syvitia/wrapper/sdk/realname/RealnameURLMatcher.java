/*
 * Supplies the real-name service address: URL() passes the verify-host template to the inherited
 * family-based builder, with the root domain overridden to RootNameTable.mainlandChina().
 */
package com.syvitia.wrapper.sdk.realname;

import com.syvitia.wrapper.sdk.urlmatcher.ServiceURLMatcher;
import com.syvitia.wrapper.sdk.urlmatcher.ServiceURLMatcherContext;
import com.garbelix.wrapper.sdk.utils.common.RootNameTable;

/**
 * 实名认证URL匹配器
 */
public class RealnameURLMatcher extends ServiceURLMatcher {

    public RealnameURLMatcher(ServiceURLMatcherContext context) {
        super(context);
    }

    @Override
    public String URL() {
        return this.FamilyBasedURLWithTemplate("https://verify.%s/");
    }

    @Override
    protected String FamilyRootDomain() {
        return RootNameTable.mainlandChina();
    }
}
