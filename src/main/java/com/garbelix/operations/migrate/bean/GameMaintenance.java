/*
 * Describes a maintenance notice: a state flag, title, message, bundle URL, a time period and a
 * server time. underMaintenance combines them. The state must equal the maintenance value. When a
 * full period is known, the server time must also fall inside it, with the device clock used when
 * no server time is known.
 */
package com.garbelix.operations.migrate.bean;

public class GameMaintenance {

    public final static String STATE_MAINTENANCE = "1";

    public String state;
    public String title;
    public String message;
    public String bundleURL;
    /**
     * Starts as an empty period with no bounds, which underMaintenance treats as open-ended.
     */
    public TimePeriod period = new TimePeriod();
    public EasternStandardTime serverTime;

    public String getBundleURL() {
        return bundleURL;
    }

    public String getMessage() {
        return message;
    }

    public TimePeriod getPeriod() {
        return period;
    }

    public EasternStandardTime getServerTime() {
        return serverTime;
    }

    public String getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public void setBundleURL(String bundleURL) {
        this.bundleURL = bundleURL;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPeriod(TimePeriod period) {
        this.period = period;
    }

    public void setServerTime(EasternStandardTime serverTime) {
        this.serverTime = serverTime;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "GameMaintenance{" +
                "state='" + state + '\'' +
                ", title='" + title + '\'' +
                ", message='" + message + '\'' +
                ", bundleURL='" + bundleURL + '\'' +
                ", period=" + period +
                '}';
    }

    /**
     * A missing period, bound or bound timestamp means maintenance for as long as the state says
     * so.
     */
    public boolean underMaintenance() {
        boolean ret = STATE_MAINTENANCE.equals(state);
        if (ret) {
            ret = false;

            if (null == period || null == period.getStartAt() || null == period.getEndAt()
                    || null == period.getStartAt().getTimestamp() || null == period.getEndAt().getTimestamp()) {
                ret = true;
            } else {
                // The device-clock fallback is stored in serverTime, so later calls keep using
                // this first reading.
                if (null == serverTime || null == serverTime.getTimestamp()) {
                    // There is no server time, use SDK time
                    serverTime = new EasternStandardTime();
                    serverTime.initWithTimestampOfSecond(System.currentTimeMillis() / 1000);
                }

                // The window includes its start and excludes its end: with start 100 and end 200,
                // time 100 is in maintenance and 200 is not.
                if (serverTime.getTimestamp() >= period.getStartAt().getTimestamp()
                        && serverTime.getTimestamp() < period.getEndAt().getTimestamp()) {
                    ret = true;
                }
            }
        }

        return ret;
    }
}
