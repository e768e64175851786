/*
 * Holds the data sent with the notification after the second app-config load: the loaded
 * PrimaryAppConfig, an EasternStandardTime and a request time as a long. It has plain getters and
 * setters only; nothing here sets defaults or checks values.
 */
package com.garbelix.operations.migrate.notification.bean;

import com.garbelix.operations.migrate.bean.EasternStandardTime;
import com.garbelix.operations.migrate.bean.PrimaryAppConfig;

/**
 * 二次请求成功通知实体
 */
public class LoadedPrimaryAppConfigEvent {
    public PrimaryAppConfig primaryAppConfig;
    public EasternStandardTime time;
    /**
     * 请求回来时间
     */
    public long requestTime;

    public PrimaryAppConfig getPrimaryAppConfig() {
        return primaryAppConfig;
    }

    public void setPrimaryAppConfig(PrimaryAppConfig primaryAppConfig) {
        this.primaryAppConfig = primaryAppConfig;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public EasternStandardTime getTime() {
        return time;
    }

    public void setTime(EasternStandardTime time) {
        this.time = time;
    }
}
