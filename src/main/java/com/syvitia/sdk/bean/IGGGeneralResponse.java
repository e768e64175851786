package com.syvitia.sdk.bean;

import com.syvitia.sdk.error.IGGException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The common reply envelope {"error": {"code", "message"}, "data": ...}; code 0 is success.
 */
public class IGGGeneralResponse {
    private int errorCode;
    private String errorMessage;

    /**
     * Throws when the text is not JSON or has no error object with an integer code.
     */
    public static IGGGeneralResponse generator(String rawData) throws JSONException {
        JSONObject error = new JSONObject(rawData).getJSONObject("error");
        IGGGeneralResponse response = new IGGGeneralResponse();
        // A missing or non-numeric code throws JSONException to the caller.
        response.errorCode = error.getInt("code");
        // A missing message becomes an empty string, not null.
        response.errorMessage = error.optString("message");
        return response;
    }

    public boolean isSuccess() {
        return errorCode == 0;
    }

    /**
     * The server's error code as the exception code; noneException on success.
     */
    public IGGException createException() {
        // The code becomes the exception's code as decimal text. For example, 400 gives "400".
        return isSuccess() ? IGGException.noneException() : IGGException.exception(String.valueOf(errorCode));
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
