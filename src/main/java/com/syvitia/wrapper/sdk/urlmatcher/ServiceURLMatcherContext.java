/*
 * Holds the IGGSDKConstant.IGGFamily, fixed at construction, that ServiceURLMatcher subclasses
 * read through their context field.
 */
package com.syvitia.wrapper.sdk.urlmatcher;

import com.syvitia.wrapper.sdk.IGGSDKConstant;

public class ServiceURLMatcherContext {

    private IGGSDKConstant.IGGFamily family;

    public ServiceURLMatcherContext(IGGSDKConstant.IGGFamily family) {
        this.family = family;
    }

    public IGGSDKConstant.IGGFamily getFamily() {
        return family;
    }
}
