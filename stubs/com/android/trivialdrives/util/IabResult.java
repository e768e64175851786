// Stand-in for TrivialDrive's IabResult (Google Play in-app billing v3 helper): a response code and its message.
package com.android.trivialdrives.util;

public class IabResult {
    private final int response;
    private final String message;

    /**
     * TrivialDrive's IabResult appends the response description to the message; this one keeps the
     * message as given.
     */
    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /** 0 (BILLING_RESPONSE_RESULT_OK) is success; every other code is a failure. */
    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }
}
