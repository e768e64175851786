package com.garbelix.operations.migrate.utils.modules.matcher.query;

/**
 * The path and query after the host; may be empty.
 */
public interface IURLQuery {
    /**
     * Empty means the URL ends at the host.
     */
    String query();
}
