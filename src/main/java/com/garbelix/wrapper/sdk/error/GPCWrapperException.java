package com.garbelix.wrapper.sdk.error;

/**
 * An error of the garbelix wrapper, handed to the game's listeners; code "0" means no error.
 */
public class GPCWrapperException extends Exception {

    /**
     * The null exception code means no error.
     */
    private static final String NO_EXCEPTION_CODE = "0";

    private GPCWrapperException underlyingException;

    private final String code;

    private final String situation;

    private GPCWrapperException(String code, String situation) {
        this.code = code;
        this.situation = situation;
    }

    public boolean isNone() {
        return NO_EXCEPTION_CODE.equals(this.code);
    }

    public boolean isOccurred() {
        return !NO_EXCEPTION_CODE.equals(this.code);
    }

    public String getCode() {
        return code;
    }

    public String getSituation() {
        return situation;
    }

    public GPCWrapperException getUnderlyingException() {
        return underlyingException;
    }

    public GPCWrapperException underlyingException(GPCWrapperException underlying) {
        this.underlyingException = underlying;
        return this;
    }

    public static GPCWrapperException exception(String code, String situation) {
        return new GPCWrapperException(code, situation);
    }

    public static GPCWrapperException exception(String code) {
        return new GPCWrapperException(code, "");
    }

    public static GPCWrapperException noneException() {
        return new GPCWrapperException(NO_EXCEPTION_CODE, "");
    }
}
