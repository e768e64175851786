/*
 * Parses the common response envelope: a data field kept as a string, the raw text, and an error
 * object with a numeric code and a message. isSuccess and createException then read that code,
 * with code 0 meaning success.
 */
package com.garbelix.operations.migrate.bean;

import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.migrate.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralResponse {
    public final static String TAG = "GeneralStructure";

    public static class Error {
        public int code;
        public String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    public String data;
    public String raw;
    public Error error;



    /**
     * The error object and its integer code are required, so a body lacking them throws
     * JSONException. data and message default to an empty string when missing or null, and a data
     * object is stored as its JSON text.
     */
    public static GeneralResponse generator(String rawData) throws JSONException {
        JSONObject jsonObject = new JSONObject(rawData);
        GeneralResponse response = new GeneralResponse();
        {
            response.raw = rawData;

            if (!jsonObject.isNull("data")) {
                response.data = jsonObject.getString("data");
            } else {
                response.data = "";
            }

            JSONObject errorObject = jsonObject.getJSONObject("error");
            response.error = new Error();
            response.error.code = errorObject.getInt("code");
            if (!errorObject.isNull("message")) {
                response.error.message = errorObject.getString("message");
            } else {
                response.error.message = "";
            }
        }

        return response;
    }

    /**
     * The code becomes the exception's string code; for example, 1001 gives "1001". With no error
     * object it returns the no-error exception.
     */
    public GPCException createException() {
        if (null != error) {
            return GPCException.exception("" + error.code);
        } else {
            return GPCException.noneException();
        }
    }

    public String getData() {
        return data;
    }

    public Error getError() {
        return error;
    }

    public String getRaw() {
        return raw;
    }

    /**
     * A null error, possible only through setError or a bare constructor, counts as success and is
     * logged.
     */
    public boolean isSuccess() {
        if (null != error) {
            return error.code == 0;
        } else {
            Log.e(TAG, "error is null.");
            return true;
        }
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }
}
