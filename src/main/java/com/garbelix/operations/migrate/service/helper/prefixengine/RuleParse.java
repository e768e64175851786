package com.garbelix.operations.migrate.service.helper.prefixengine;

import org.json.JSONObject;

/**
 * Reads one rule's server list from the metadata JSON; null when the metadata has none.
 */
public interface RuleParse {
    /**
     * Returns null, not an empty model, when the rule is absent.
     */
    IServerListModel parse(JSONObject metaData);
}
