package com.garbelix.wrapper.sdk.error.utils;

import com.garbelix.wrapper.sdk.error.GPCWrapperException;

public class GPCWrapperExceptionUtils {

    /**
     * A wrapper exception with the given code and situation; its underlying exception carries the
     * unknown error code -1.
     */
    public static GPCWrapperException instantiatedGPCException(String code, String situation) {
        GPCWrapperException exc = GPCWrapperException.exception(code, situation);
        // The underlying "-1" has an empty situation and suggestion and no underlying exception of
        // its own.
        exc.underlyingException(GPCWrapperException.exception("-1"));
        return exc;
    }
}
