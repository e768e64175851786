/*
 * Error categories for HTTP failures. Each carries a fixed number from 900 to 904 that getCode
 * returns, e.g. INVALID_REQUEST_URL gives 900.
 */
package com.garbelix.operations.migrate.service.network.http;

public enum HTTPExceptionCode {
    INVALID_REQUEST_URL(900),
    CREATE_REQUEST_FAIL(901),
    REQUEST_THROW_EXCEPTION_FAIL(902),
    REQUEST_METHOD_UNSUPPORT(903),
    REQUEST_THROW_RUNTIME_EXCEPTION_FAIL(904);

    public int requestErrorCode;

    HTTPExceptionCode(int requestErrorCode) {
        this.requestErrorCode = requestErrorCode;
    }

    public int getCode() {
        return requestErrorCode;
    }
}
