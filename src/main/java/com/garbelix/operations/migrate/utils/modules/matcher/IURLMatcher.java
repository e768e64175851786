package com.garbelix.operations.migrate.utils.modules.matcher;

/**
 * Gives one URL.
 */
public interface IURLMatcher {
    /**
     * One complete URL; IURLsMatcher is the form for several candidates.
     */
    String URL();
}
