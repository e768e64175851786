package com.garbelix.operations.migrate.service.helper.prefixengine;

import java.util.List;

/**
 * The server list of one rule: the prefixes in the order to try them, and the picked one.
 */
public interface IServerListModel {

    List<LinkInfo> getPickPrefix();

    void setPickPrefix(LinkInfo pickPrefix);

    /**
     * GENERAL or PICK_OVER, as read by APIGatewayRuleParse.
     */
    SALRuleMode getSalRuleMode();
}
