/*
 * Represents a wrapper SDK error as a string code plus a situation, a suggestion and an optional
 * chain of underlying wrapper exceptions. Instances are built only through the static factories,
 * and a code of "0" (from noneException) means no error.
 */
package com.garbelix.wrapper.sdk.error;

/**
 * An error of the wrapper SDK (the twin of com.syvitia.wrapper.sdk.error.IGGWrapperException):
 * the code "0" means no error.
 */
public class GPCWrapperException extends Exception {

    private static final String NO_EXCEPTION_CODE = "0";

    /**
     * Links to the cause; each link can have its own, forming a chain.
     */
    private GPCWrapperException underlyingException;

    private String code;

    /**
     * How it came about, for tracing the error.
     */
    private String situation;

    /**
     * The suggestion stays "" unless the four-argument factory sets it.
     */
    private String suggestion = "";

    private GPCWrapperException(String code, String situation) {
        this.code = code;
        this.situation = situation;
    }

    /**
     * An exact string match is required, so a null code or "00" counts as an error rather than
     * none.
     */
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

    public String getSuggestion() {
        return suggestion;
    }

    public GPCWrapperException getUnderlyingException() {
        return this.underlyingException;
    }

    /**
     * Replaces any earlier cause and returns this, so it can be chained right after a factory
     * call.
     */
    public GPCWrapperException underlyingException(GPCWrapperException underlying) {
        this.underlyingException = underlying;
        return this;
    }

    /**
     * Each of the four parts is stored as given, so a null underlying exception leaves the chain
     * empty.
     */
    public static GPCWrapperException exception(String code, String suggestion, String situation, GPCWrapperException underlying) {
        GPCWrapperException exc = new GPCWrapperException(code, situation);
        exc.suggestion = suggestion;
        exc.underlyingException = underlying;
        return exc;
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
