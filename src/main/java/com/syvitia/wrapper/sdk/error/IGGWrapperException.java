package com.syvitia.wrapper.sdk.error;

/**
 * Represents an error that occurred in IGGSDK when interact with the system.
 */
public class IGGWrapperException extends Exception {

    /**
     * The null exception code means no error.
     */
    private static final String NO_EXCEPTION_CODE = "0";

    /**
     * The underlying exception.
     */
    private IGGWrapperException underlyingException;

    /**
     * The code for this error.
     */
    private String code;

    /**
     * The native (operating system) error code for this error.
     */
    private String situation;

    /**
     * The suggestion of this exception.
     */
    private String suggestion = "";

    /**
     * Creates the new exception.
     *
     * @param situation the native (operating system) error code for this error.
     * @param code      the code for this error.
     */
    private IGGWrapperException(String code, String situation) {
        // The suggestion keeps its field default of "" unless it is set later.
        this.code = code;
        this.situation = situation;
    }

    /**
     * Gets if no error.
     *
     * @return If the ture, it is none error.
     */
    public boolean isNone() {
        // This is an exact string match against "0". A null code counts as an error.
        return NO_EXCEPTION_CODE.equals(this.code);
    }

    /**
     * Gets if error.
     *
     * @return If the true, it is error.
     */
    public boolean isOccurred() {
        return !NO_EXCEPTION_CODE.equals(this.code);
    }

    /**
     * Gets the error code.
     *
     * @return the error code.
     */
    public String getCode() {
        return code;
    }

    /**
     * Gets the base error code. If the exception is not based on the base exception
     * (the wrapper SDK is developed with third-part library), it returns an empty string.
     *
     * @return Gets the base error code.
     * @see IGGBaseErrorCode
     */
    public String getBaseErrorCode() {
        // This reads one level only and returns "" without an underlying exception.
        if (this.underlyingException != null) {
            return this.underlyingException.getCode();
        }
        return "";
    }

    /**
     * Gets the native (operating system) error code for this error.
     *
     * @return the native (operating system) error code for this error.
     */
    public String getSituation() {
        return situation;
    }

    /**
     * Gets the suggestion of this exception and sometimes it may be an empty string.
     *
     * @return the suggestion.
     */
    public String getSuggestion() {
        return suggestion;
    }

    /**
     * Sets the suggestion of this exception.
     *
     * @param suggestion the suggestion.
     * @return the exception itself.
     */
    public IGGWrapperException suggestion(String suggestion) {
        this.suggestion = suggestion;
        return this;
    }

    /**
     * Gets the underlying exception. if the code is 0, it returns null.
     *
     * @return the underlying exception. if the code is 0, it returns null.
     */
    public IGGWrapperException getUnderlyingException() {
        return this.underlyingException;
    }

    /**
     * Sets the underlying exception of this exception.
     *
     * @param underlying the underlying exception.
     * @return the exception itself.
     */
    public IGGWrapperException underlyingException(IGGWrapperException underlying) {
        this.underlyingException = underlying;
        return this;
    }

    /**
     * Gets the readable unique code that to trace the error.
     *
     * @return the readable unique code.
     */
    public String getReadableUniqueCode() {
        return this.code;
    }

    /**
     * Creates the new exception.
     *
     * @param code      the code for this error.
     * @param suggestion the suggestion of this exception.
     * @param situation the native (operating system) error code for this error.
     * @param underlying the underlying exception.
     * @return the new  exception.
     */
    public static IGGWrapperException exception(String code, String suggestion, String situation, IGGWrapperException underlying) {
        IGGWrapperException exc = new IGGWrapperException(code, situation);
        exc.suggestion(suggestion).underlyingException(underlying);
        return exc;
    }

    /**
     * Creates the new exception.
     *
     * @param code           the code for this error.
     * @param situation       the native (operating system) error code for this error.
     * @return the new  exception.
     */
    public static IGGWrapperException exception(String code, String situation) {
        IGGWrapperException exc = new IGGWrapperException(code, situation);
        exc.suggestion("");
        return exc;
    }

    /**
     * Creates the new exception.
     *
     * @param code           the code for this error.
     * @return the new  exception.
     */
    public static IGGWrapperException exception(String code) {
        IGGWrapperException exc = new IGGWrapperException(code, "");
        exc.suggestion("");
        return exc;
    }

    /**
     * Creates the new none exception.
     *
     * @return the new none exception.
     */
    public static IGGWrapperException noneException() {
        IGGWrapperException exc = new IGGWrapperException(NO_EXCEPTION_CODE, "");
        exc.suggestion("").underlyingException(null);
        return exc;
    }

    /**
     * Creates the new exception.
     *
     * @param e           the exception thrown by the IGG SDK.
     * @return the new  exception.
     */
    public static IGGWrapperException exception(com.syvitia.sdk.error.IGGException e) {

        // Only the code is carried over from the SDK exception. The situation and suggestion
        // always become "", whatever e held.
        IGGWrapperException exc = new IGGWrapperException(e.getCode(), "");

        IGGWrapperException underlyingException = null;
        if (e.getUnderlyingException() != null) {
            // The underlying exception is rebuilt from its code alone. Anything deeper in the SDK
            // chain is dropped.
            underlyingException = new IGGWrapperException(e.getUnderlyingException().getCode(), "");
        }
        exc.suggestion("").underlyingException(underlyingException);

        return exc;
    }
}
