package com.syvitia.wrapper.sdk.error.utils;

import com.syvitia.wrapper.sdk.error.IGGWrapperException;

public class IGGWrapperExceptionUtils {

    public static IGGWrapperException instantiatedIGGException(String code, String scenario) {
        // This defaults the underlying code to -1.
        return IGGWrapperExceptionUtils.instantiatedIGGException(code, scenario, -1);
    }

    public static IGGWrapperException instantiatedIGGException(String code, String scenario, int unknowErrorCode) {
        IGGWrapperException exc = IGGWrapperException.exception(code, scenario);
        // The int is stored as the underlying exception's code, for example -1 as "-1". Its
        // situation is "".
        IGGWrapperException underlyingException =
                IGGWrapperException.exception(unknowErrorCode + "");
        exc.underlyingException(underlyingException);
        return exc;
    }
}
