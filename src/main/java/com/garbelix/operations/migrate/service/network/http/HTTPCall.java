package com.garbelix.operations.migrate.service.network.http;

import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;

/**
 * One request, run either now on this thread (execute) or in the background with a callback on
 * the caller's Looper (enqueue).
 */
public interface HTTPCall {

    boolean cancel(boolean mayInterruptIfRunning);

    void enqueue(HTTPCallback callback);

    /**
     * Blocks this thread until the response comes; a connection error is thrown as HTTPException
     * instead.
     */
    HTTPResponse execute() throws HTTPException;
}
