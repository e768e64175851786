/*
 * Base for objects that build service URLs. Subclasses supply the full base URL and the root
 * domain for the family held in context, and the helpers append a URI or fill a format template
 * with that domain.
 */
package com.syvitia.wrapper.sdk.urlmatcher;

public abstract class ServiceURLMatcher {

    private static final String TAG = "ServiceURLMatcher";
    protected static final String SKYUNION = "family-one.example";
    protected static final String FANTASY_PLUS = "family-two.example";
    protected static final String IGG = "family-three.example";
    protected static final String GAMESHUB = "family-four.example";
    protected ServiceURLMatcherContext context;


    public ServiceURLMatcher(ServiceURLMatcherContext ctx) {
        context = ctx;
    }

    public abstract String URL();

    /**
     * Appends uri with no separator added, so any slash must already be part of URL() or uri.
     */
    public String URLWithURI(String uri) {
        return URL().concat(uri);
    }

    /**
     * Fills the %s in template with the family's root domain; "svc.%s" with root
     * "family-one.example" gives "svc.family-one.example".
     */
    protected String FamilyBasedURLWithTemplate(String template) {
        return String.format(template, FamilyRootDomain());
    }

    protected abstract String FamilyRootDomain();
}
