package com.syvitia.sdk.payment.bean;

import java.util.Map;

/**
 * What the game tells the payment server about a purchase: the character, the game server and
 * its own keys and values. Without one the payload is taken from IGGGameDelegate.
 */
public class IGGPaymentPayload {
    private String charId;
    private int serverId;
    private Map<String, String> values;

    /**
     * values is kept as given, not copied, so the caller's later changes show here.
     */
    public IGGPaymentPayload(String charId, int serverId, Map<String, String> values) {
        this.charId = charId;
        this.serverId = serverId;
        this.values = values;
    }

    public String getCharId() {
        return charId;
    }

    public int getServerId() {
        return serverId;
    }

    /**
     * Returns the map itself, not a copy.
     */
    public Map<String, String> getVaules() {
        return values;
    }
}
