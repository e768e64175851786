package com.garbelix.operations.helper;

/**
 * The data of the GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE broadcast: the server time and the
 * device standby time it was taken at, and the server-list metadata.
 */
public class GPCSyncConfigration {

    /**
     * Server time, read together with underDeviceStandbyTime: both describe the same moment.
     */
    public long serverTimestamp;

    /**
     * Device standby time at the moment serverTimestamp was taken.
     */
    public long underDeviceStandbyTime;

    /**
     * Server-list metadata as unparsed text.
     */
    public String metaConfig;

    public long getServerTimestamp() {
        return serverTimestamp;
    }

    public void setServerTimestamp(long serverTimestamp) {
        this.serverTimestamp = serverTimestamp;
    }

    public long getUnderDeviceStandbyTime() {
        return underDeviceStandbyTime;
    }

    public void setUnderDeviceStandbyTime(long underDeviceStandbyTime) {
        this.underDeviceStandbyTime = underDeviceStandbyTime;
    }

    public String getMetaConfig() {
        return metaConfig;
    }

    public void setMetaConfig(String metaConfig) {
        this.metaConfig = metaConfig;
    }
}
