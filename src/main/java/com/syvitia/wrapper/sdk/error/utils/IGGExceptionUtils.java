/*
 * Builds IGGException instances that carry a code and situation plus an underlying exception whose
 * code is a numeric error code turned into a string.
 */
package com.syvitia.wrapper.sdk.error.utils;

import com.syvitia.wrapper.sdk.error.IGGException;

public class IGGExceptionUtils {

    public static IGGException instantiatedIGGException(String code, String situation) {
        // The default underlying code is UNKONW_ERROR (-1), so getBaseErrorCode on the result
        // returns "-1".
        return IGGExceptionUtils.instantiatedIGGException(code, situation, IGGException.BusinessErrorCode.UNKONW_ERROR);
    }

    public static IGGException instantiatedIGGException(String code, String situation, int underlyingErrorCode) {
        IGGException exc = IGGException.exception(code, situation);
        // The int is turned into text by concatenation, so 3000 becomes "3000"; the underlying
        // exception has an empty situation.
        IGGException underlyingException =
                IGGException.exception(underlyingErrorCode + "");
        exc.underlyingException(underlyingException);
        return exc;
    }
}
