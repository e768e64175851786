/*
 * Bean pairing a numeric server id with a line id string, with a no-argument constructor and plain
 * accessors.
 */
package com.garbelix.operations.migrate.bean;

public class ServerInfo {
    public int serverId;
    public String lineId;

    public ServerInfo() {
    }

    public String getLineId() {
        return lineId;
    }

    public int getServerId() {
        return serverId;
    }

    public void setLineId(String lineId) {
        this.lineId = lineId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }
}
