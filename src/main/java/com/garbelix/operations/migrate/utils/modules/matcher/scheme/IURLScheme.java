package com.garbelix.operations.migrate.utils.modules.matcher.scheme;

/**
 * The scheme part of a URL.
 */
public interface IURLScheme {
    /**
     * The scheme name alone, e.g. "https", without the separator.
     */
    String scheme();
}
