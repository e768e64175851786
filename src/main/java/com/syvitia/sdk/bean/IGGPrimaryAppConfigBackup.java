package com.syvitia.sdk.bean;

/**
 * The primary app config last loaded from the server, handed out when a new load fails.
 */
public class IGGPrimaryAppConfigBackup {
    /**
     * Not checked, so a backup may hold a null config.
     */
    public IGGPrimaryAppConfig appConf;

    public IGGPrimaryAppConfigBackup(IGGPrimaryAppConfig appConf) {
        this.appConf = appConf;
    }
}
