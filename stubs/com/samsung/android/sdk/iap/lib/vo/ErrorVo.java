// Stand-in for Samsung IAP's ErrorVo: the outcome code of a request (0 none, 1 payment cancelled).
package com.samsung.android.sdk.iap.lib.vo;

public class ErrorVo {
    private final int errorCode;
    private final String errorString;

    public ErrorVo(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String dump() {
        return "ErrorCode : " + errorCode + "\nErrorString : " + errorString;
    }
}
