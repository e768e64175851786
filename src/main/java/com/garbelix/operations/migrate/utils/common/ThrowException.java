package com.garbelix.operations.migrate.utils.common;

/**
 * Thrown by a module's onPreInit to abort the SDK start; ModulesManager rethrows it instead of
 * logging it and going on.
 */
public class ThrowException extends RuntimeException {

    /**
     * Unchecked, so onPreInit can throw it without declaring it.
     */
    public ThrowException(String message) {
        super(message);
    }
}
