package com.garbelix.operations.helper;

import org.json.JSONObject;

/**
 * The JSON payload of a LinkOne message, e.g. {"cmd":1}.
 */
public class ServerMessagePayload {
    private int cmd;

    /**
     * Returns null when the payload is not a JSON object.
     */
    public static ServerMessagePayload create(String payload) {
        try {
            JSONObject json = new JSONObject(payload);
            ServerMessagePayload entity = new ServerMessagePayload();
            // A missing or non-numeric cmd gives 0; a numeric string such as "2" is read as 2.
            entity.cmd = json.optInt("cmd", 0);
            return entity;
        } catch (Exception e) {
            return null;
        }
    }

    public int getCmd() {
        return cmd;
    }
}
