/*
 * Serializable bean holding one app configuration: an id, its source, the raw configuration text,
 * a protocol number, an update stamp and a flag marking a local configuration. It has plain
 * getters and setters and no other logic.
 */
package com.garbelix.operations.migrate.bean;

import com.garbelix.operations.migrate.SDKConstant;

import java.io.Serializable;

public class AppConfig implements Serializable {
    public final static String TAG = "AppConfig";
    /**
     * Java serialization compares this value on reading, so changing it makes previously
     * serialized instances fail to deserialize.
     */
    public static final long serialVersionUID = 4318838659250781722L;

    public int id;
    public SDKConstant.AppSource source;
    /**
     * Transient, so Java serialization skips it and it is null after deserialization; the same
     * holds for clientIP.
     */
    public transient String node;
    public String updateAt;

    public String rawString;
    public String protocolNumber;

    public transient String clientIP;

    /**
     * False unless set; it is not transient, so it survives serialization.
     */
    public boolean isLocalConfig = false;

    public String getClientIP() {
        return clientIP;
    }

    public int getId() {
        return id;
    }

    public String getNode() {
        return node;
    }

    public String getProtocolNumber() {
        return protocolNumber;
    }

    public String getRawString() {
        return rawString;
    }

    public SDKConstant.AppSource getSource() {
        return source;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public boolean isLocalConfig() {
        return isLocalConfig;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLocalConfig(boolean localConfig) {
        isLocalConfig = localConfig;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public void setProtocolNumber(String protocolNumber) {
        this.protocolNumber = protocolNumber;
    }

    public void setRawString(String rawString) {
        this.rawString = rawString;
    }

    public void setSource(SDKConstant.AppSource source) {
        this.source = source;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }
}
