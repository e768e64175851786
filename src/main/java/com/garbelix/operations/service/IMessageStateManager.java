package com.garbelix.operations.service;

/**
 * Fetches a module's message state (entry, unread notice) for the signed-in user.
 */
public interface IMessageStateManager<T> {
    /**
     * The result comes through callback, and null there means the fetch failed.
     */
    void update(String gameId, String token, OnUpdateResultCallback<T> callback);
}
