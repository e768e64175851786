package com.syvitia.wrapper.sdk.error.utils;

import com.syvitia.wrapper.sdk.error.IGGException;

public class IGGExceptionUtils {

    /**
     * This defaults the underlying code to -1.
     */
    public static IGGException instantiatedIGGException(String code, String scenario) {
        return IGGExceptionUtils.instantiatedIGGException(code, scenario, -1);
    }

    public static IGGException instantiatedIGGException(String code, String scenario, int unknowErrorCode) {
        IGGException exc = IGGException.exception(code, scenario);
        // The int is turned into the underlying code's text, so -1 becomes "-1".
        IGGException underlyingException =
                IGGException.exception(unknowErrorCode + "");
        exc.underlyingException(underlyingException);
        return exc;
    }
}
