package com.garbelix.operations.migrate.utils.modules.matcher.domain;

/**
 * The domain part of a URL, such as example.com.
 */
public interface IURLDomain {
    /**
     * The host name only, without scheme, service part or path.
     */
    String domain();
}
