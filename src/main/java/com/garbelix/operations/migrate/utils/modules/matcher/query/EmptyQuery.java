/*
 * Supplies an empty query, for URLs with nothing after the host.
 */
package com.garbelix.operations.migrate.utils.modules.matcher.query;

public class EmptyQuery implements IURLQuery {

    @Override
    public String query() {
        return "";
    }
}
