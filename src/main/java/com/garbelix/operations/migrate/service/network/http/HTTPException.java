/*
 * A checked throwable that pairs an HTTPExceptionCode with a cause. The message constructor wraps
 * the text in a new Exception, so getThrowable returns that Exception rather than null.
 */
package com.garbelix.operations.migrate.service.network.http;

public class HTTPException extends Throwable {
    public HTTPExceptionCode error;

    public HTTPException(HTTPExceptionCode error, String message) {
        super(new Exception(message));
        this.error = error;
    }

    public HTTPException(HTTPExceptionCode error, Throwable throwable) {
        super(throwable);
        this.error = error;
    }

    public HTTPExceptionCode getError() {
        return error;
    }

    public Throwable getThrowable() {
        return getCause();
    }

    public void setError(HTTPExceptionCode error) {
        this.error = error;
    }
}
