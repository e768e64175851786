package com.garbelix.operations.service;

/**
 * T is the state type of the IMessageStateManager that calls back.
 */
public interface OnUpdateResultCallback<T> {
    /**
     * result is null when the state could not be fetched.
     */
    void onResult(T result);
}
