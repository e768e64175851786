package com.syvitia.sdk.error.utils;

import com.syvitia.sdk.error.IGGException;

/**
 * Builds an IGGException with a situation and an underlying code, as
 * com.syvitia.wrapper.sdk.error.utils.IGGExceptionUtils does for the wrapper's exception type.
 */
public class IGGExceptionUtils {
    public static IGGException instantiatedIGGException(String code, String scenario) {
        // Without an underlying code, -1 is used, so the underlying exception's code is "-1".
        return instantiatedIGGException(code, scenario, -1);
    }

    public static IGGException instantiatedIGGException(String code, String scenario, int underlyingErrorCode) {
        // The int becomes the underlying exception's code as a string, e.g. 404 gives "404".
        return IGGException.exception(code, scenario).underlyingException(IGGException.exception(underlyingErrorCode + ""));
    }
}
