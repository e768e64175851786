/*
 * Supplies the passport base URL by handing the account subdomain template to
 * FamilyBasedURLWithTemplate, and overrides FamilyRootDomain so that GamesHub gets its own root
 * domain and every other family gets the default.
 */
package com.syvitia.wrapper.sdk.account.iggpassport;

import com.syvitia.wrapper.sdk.IGGSDKConstant;
import com.syvitia.wrapper.sdk.urlmatcher.ServiceURLMatcher;
import com.syvitia.wrapper.sdk.urlmatcher.ServiceURLMatcherContext;

public class PassportURLMatcher extends ServiceURLMatcher {

    public PassportURLMatcher(ServiceURLMatcherContext context) {
        super(context);
    }

    @Override
    public String URL() {
        return FamilyBasedURLWithTemplate("https://account.%s/");
    }

    @Override
    protected String FamilyRootDomain() {
        if (context.getFamily() == IGGSDKConstant.IGGFamily.GamesHub) {
            return "gameshub-online.com";
        }

        return "syvitia.com";
    }
}
