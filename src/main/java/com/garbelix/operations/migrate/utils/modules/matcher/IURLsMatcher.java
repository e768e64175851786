package com.garbelix.operations.migrate.utils.modules.matcher;

import java.util.List;

/**
 * Gives a list of URLs (for example the API prefixes of the family configuration).
 */
public interface IURLsMatcher {
    /**
     * Gives every candidate at once, unlike IURLMatcher's single URL.
     */
    List<String> URLs();
}
