package com.syvitia.sdk.notification.bean;

import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;

/**
 * Object of the "primary_app_config_notification": the config just loaded from the server, the
 * server's time and how long the request took (ms).
 */
public class LoadedPrimaryAppConfigEvent {
    private final IGGPrimaryAppConfig primaryAppConfig;
    private final IGGEasternStandardTime time;
    /**
     * A duration in ms, not a point in time; time holds the server's time.
     */
    private final long requestTime;

    /**
     * All fields are final, so one event can go to several listeners unchanged.
     */
    public LoadedPrimaryAppConfigEvent(IGGPrimaryAppConfig primaryAppConfig, IGGEasternStandardTime time, long requestTime) {
        this.primaryAppConfig = primaryAppConfig;
        this.time = time;
        this.requestTime = requestTime;
    }

    public IGGPrimaryAppConfig getPrimaryAppConfig() {
        return primaryAppConfig;
    }

    public IGGEasternStandardTime getTime() {
        return time;
    }

    public long getRequestTime() {
        return requestTime;
    }
}
