/*
 * Defines the SDK's error value: a string code where "0" means no error, plus an optional
 * situation, suggestion and chained underlying exception. Static factories create instances, and
 * suggestion and underlyingException return this so they can be chained. createException wraps a
 * lower-level exception under a new code chosen from a lookup table. The code getters log the code
 * and the underlying code each time they are read on an error.
 */
package com.syvitia.sdk.error;

import com.syvitia.util.LogUtils;

import java.util.Map;

public class IGGException extends Exception {
    private static final String TAG = "IGGException";
    private static final String NO_EXCEPTION_CODE = "0";

    /**
     * Only the exact string "0" counts as no error. Any other value, including null or "", makes
     * isOccurred true.
     */
    private String code;

    private String suggestion;
    private String situation;
    private IGGException underlyingException;

    private IGGException(String code, String situation) {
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
        if (isOccurred()) {
            LogUtils.e(TAG, "error code:" + code + ", underlying error code:" + getBaseErrorCode());
        }
        return code;
    }

    /**
     * Gets the underlying exception's code through getCode, which may log again. Returns "" when
     * nothing is chained.
     */
    public String getBaseErrorCode() {
        if (underlyingException != null) {
            return underlyingException.getCode();
        }
        return "";
    }

    public String getSituation() {
        return situation;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public IGGException suggestion(String suggestion) {
        this.suggestion = suggestion;
        return this;
    }

    public IGGException getUnderlyingException() {
        return underlyingException;
    }

    public IGGException underlyingException(IGGException underlyingException) {
        this.underlyingException = underlyingException;
        return this;
    }

    public String getReadableUniqueCode() {
        if (isOccurred()) {
            LogUtils.e(TAG, "error code:" + code + ", underlying error code:" + getBaseErrorCode());
        }
        return code;
    }

    /**
     * A code that cannot be parsed is logged and yields 0. So "0" and a non-numeric code both
     * return 0.
     */
    public int getCodeInteger() {
        int codeInt = 0;
        try {
            if (isOccurred()) {
                LogUtils.e(TAG, "error code:" + code + ", underlying error code:" + getBaseErrorCode());
            }
            codeInt = Integer.parseInt(code);
        } catch (Exception e) {
            LogUtils.e(TAG, "transform code to Integer error.code:" + code, e);
        }
        return codeInt;
    }

    public static IGGException exception(final String code, String suggestion, String situation, final IGGException underlyingException) {
        IGGException e = new IGGException(code, situation);
        e.suggestion(suggestion).underlyingException(underlyingException);
        return e;
    }

    public static IGGException exception(final String code, String situation) {
        return new IGGException(code, situation);
    }

    public static IGGException exception(final String code) {
        return new IGGException(code, "");
    }

    /**
     * A new instance is built on every call, with code "0", empty situation and suggestion, and no
     * underlying exception.
     */
    public static IGGException noneException() {
        IGGException e = new IGGException(NO_EXCEPTION_CODE, "");
        e.suggestion("").underlyingException(null);
        return e;
    }

    /**
     * Example: base code "3000" with no entry in the map takes fallbackCode, then matches case
     * 3000, giving situation "32". Base code "1234" takes the default branch and uses fallbackCode
     * with situation "10", whatever the map holds for "1234".
     */
    public static IGGException createException(IGGException baseException, Map<String, String> baseCodesMap, String fallbackCode) {
        // baseException must be non-null. The table is keyed by its string code.
        String codeString = baseCodesMap.get(baseException.getCode());
        if (codeString == null) {
            codeString = fallbackCode;
        }

        IGGException iggException = null;
        // The branch is chosen on the integer form of the base code, so non-numeric codes parse to
        // 0 and reach default.
        switch (baseException.getCodeInteger()) {
            case 3000:
            case 4000:
                iggException = IGGException.exception(codeString, "32").underlyingException(baseException);
                break;
            case 6000:
                iggException = IGGException.exception(codeString, "20").underlyingException(baseException);
                break;
            default:
                iggException = IGGException.exception(fallbackCode, "10").underlyingException(baseException);
                break;
        }
        return iggException;
    }

    @Override
    public String toString() {
        return "IGGException{" +
                "code='" + code + '\'' +
                ", suggestion='" + suggestion + '\'' +
                ", situation='" + situation + '\'' +
                ", underlyingException=" + underlyingException +
                '}';
    }
}
