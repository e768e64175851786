package com.garbelix.operations.migrate.service.network.http.request;

/**
 * Follows the writing of a request body.
 */
public interface HTTPRequestWriteListener {

    void onStart();

    /**
     * Both counts are in bytes; totalBytes is the size of the whole body.
     */
    void onProgress(long sentBytes, long totalBytes);
}
