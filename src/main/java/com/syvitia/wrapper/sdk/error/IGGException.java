package com.syvitia.wrapper.sdk.error;

import java.util.Map;

/**
 * Represents an error that occurred in  when interact with the system.
 */
public class IGGException extends Exception {

    /**
     * The null exception code means no error.
     */
    private static final String NO_EXCEPTION_CODE = "0";

    /**
     * The underlying exception.
     */
    private IGGException underlyingException;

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
    private String suggestion;

    /**
     * Creates the new exception.
     *
     * @param situation the native (operating system) error code for this error.
     * @param code      the code for this error.
     */
    private IGGException(String code, String situation) {
        this.code = code;
        this.situation = situation;
    }

    /**
     * Gets if no error.
     *
     * @return If the ture, it is none error.
     */
    public boolean isNone() {
        // The codes are compared as strings, so only exactly "0" counts as no error. A null code
        // makes isNone false and isOccurred true.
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
        // Only one level is read. The result is the direct underlying exception's code, or "" when
        // none is attached.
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
        // This is null unless it was set through suggestion(), the four-argument factory or
        // noneException. IGGWrapperException instead starts with "".
        return suggestion;
    }

    /**
     * Sets the suggestion of this exception.
     *
     * @param suggestion the suggestion.
     * @return the exception itself.
     */
    public IGGException suggestion(String suggestion) {
        this.suggestion = suggestion;
        return this;
    }

    /**
     * Gets the underlying exception. if the code is 0, it returns null.
     *
     * @return the underlying exception. if the code is 0, it returns null.
     */
    public IGGException getUnderlyingException() {
        return this.underlyingException;
    }

    /**
     * Sets the underlying exception of this exception.
     *
     * @param underlying the underlying exception.
     * @return the exception itself.
     */
    public IGGException underlyingException(IGGException underlying) {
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
    public static IGGException exception(String code, String suggestion, String situation, IGGException underlying) {
        // The constructor sets code and situation, and the chained setters add the rest. A null
        // underlying is stored as given.
        IGGException exc = new IGGException(code, situation);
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
    public static IGGException exception(String code, String situation) {
        return new IGGException(code, situation);
    }

    /**
     * Creates the new exception.
     *
     * @param code           the code for this error.
     * @return the new  exception.
     */
    public static IGGException exception(String code) {
        return new IGGException(code, "");
    }

    /**
     * Creates the new none exception.
     *
     * @return the new none exception.
     */
    public static IGGException noneException() {
        // The suggestion is cleared to "" and the underlying to null, so isNone is true and
        // getBaseErrorCode returns "".
        IGGException exc = new IGGException(NO_EXCEPTION_CODE, "");
        exc.suggestion("").underlyingException(null);
        return exc;
    }

    /**
     * Business error codes for wrapper SDK.
     */
    public static class BusinessErrorCode {

        /**
         * If the error cannot be identified, this exception could be thrown.
         */
        public static final int UNKONW_ERROR = -1;

        /**
         * Thrown when it is occurred in invalid request url.
         */
        public static final int INVALID_REQUEST_URL = 3000;

        /**
         * Thrown when it is occurred in connection failed.
         */
        public final static int SYSTEM_NETWORK_ERROR = 4000;

        /**
         * Thrown when received remote data is empty.
         */
        public static final int REMOTE_DATA_EMPTY_ERROR = 5000;

        /**
         * Thrown when received remote data is not Json format.
         */
        public static final int REMOTE_DATA_FORMAT_ERROR = 5001;

        /**
         * Thrown when received error message from remote service.
         */
        public static final int REMOTE_SERVICE_ERROR = 6000;

        /**
         * Thrown when doing some operations involving the local database, this is a major bug in the SDK.
         */
        public final static int LOCAL_DATA_INVALID_ERROR = 7000;

    }

    /**
     * Creates the new exception.
     *
     * @param e           the thrown exception will be within same SDK.
     * @param errorCodes  the error codes for this module error.
     * @param defaultCode the default code will be return or throw.
     * @return the new  exception.
     */
    public static IGGException createException(IGGException e, Map<String, String> errorCodes, String defaultCode) {
        // The mapping is looked up by the raw code of e. A missing key falls back to defaultCode.
        String mappedCode = errorCodes.get(e.getCode());
        if (mappedCode == null) {
            mappedCode = defaultCode;
        }

        // e's code must be a decimal integer string, or parseInt throws NumberFormatException
        // before anything is built. For example, "4000" mapped to "X" gives code "X" with
        // situation "32". "5000" gives defaultCode with situation "10", even when a mapping
        // exists.
        int errorCode = Integer.parseInt(e.getCode());
        String code = "", situation = "";
        switch (errorCode) {
            case IGGException.BusinessErrorCode.INVALID_REQUEST_URL:
            case IGGException.BusinessErrorCode.SYSTEM_NETWORK_ERROR:
                code = mappedCode;
                situation = IGGSituationCodes.NETWORK_FAILURE;
                break;
            case IGGException.BusinessErrorCode.REMOTE_SERVICE_ERROR:
                code = mappedCode;
                situation = IGGSituationCodes.ACCIDENT;
                break;
            default:
                code = defaultCode;
                situation = IGGSituationCodes.SHOULD_INSPECT;
        }
        // The original exception becomes the underlying one, so getBaseErrorCode on the result
        // returns e's code.
        return exception(code, situation).underlyingException(e);
    }
}
