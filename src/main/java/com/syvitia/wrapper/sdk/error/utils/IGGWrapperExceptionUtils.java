/*
 * Builds IGGWrapperException instances with a code, a situation and an underlying exception
 * holding a numeric code as a string.
 */
package com.syvitia.wrapper.sdk.error.utils;

import com.syvitia.wrapper.sdk.error.IGGWrapperException;

public class IGGWrapperExceptionUtils {

    public static IGGWrapperException instantiatedIGGException(String code, String situation) {
        // The literal -1 is the same value as BusinessErrorCode.UNKONW_ERROR, so getBaseErrorCode
        // on the result returns "-1".
        return IGGWrapperExceptionUtils.instantiatedIGGException(code, situation, -1);
    }

    public static IGGWrapperException instantiatedIGGException(String code, String situation, int underlyingErrorCode) {
        IGGWrapperException exc = IGGWrapperException.exception(code, situation);
        // Concatenation turns the int into its decimal text, for example 4000 into "4000".
        IGGWrapperException underlyingException =
                IGGWrapperException.exception(underlyingErrorCode + "");
        exc.underlyingException(underlyingException);
        return exc;
    }
}
