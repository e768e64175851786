package com.syvitia.sdk.bean;

/**
 * What every app config carries besides its content: the client's IP as the server saw it.
 */
public class IGGAppConfig {
    /**
     * Null until setClientIP is called.
     */
    private String clientIP;

    public String getClientIP() {
        return clientIP;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }
}
