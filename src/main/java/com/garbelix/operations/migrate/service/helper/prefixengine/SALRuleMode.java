package com.garbelix.operations.migrate.service.helper.prefixengine;

/**
 * GPC server list rule
 * <ul>
 * <li>{@link #GENERAL General mode}: prefixes are always tried in list order, starting with the first one.</li>
 * <li>{@link #PICK_OVER Looping mode}: the last picked prefix is persisted; the list then starts with
 * that prefix and the prefixes before it are moved to the end.</li>
 * </ul>
 */
public enum SALRuleMode {

    /**
     * General mode<br/>
     * Always request from {@code first} element of the queue.
     */
    GENERAL,

    /**
     * Cycle mode<br/>
     * Request starting from the last picked server.
     */
    PICK_OVER;
}
