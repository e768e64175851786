package com.syvitia.sdk.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A moment as the server states it: seconds since the epoch, and the same moment as
 * "yyyy-MM-dd HH:mm:ss" text at a fixed UTC-5 offset (no daylight saving).
 */
public class IGGEasternStandardTime {
    private Long timestamp;
    private String stringValue;

    public void initWithTimestampOfSecond(long timestamp) {
        this.timestamp = timestamp;
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT-5:00"));
        // Seconds become milliseconds. For example, 0 formats as "1969-12-31 19:00:00".
        stringValue = format.format(new Date(timestamp * 1000));
    }

    /**
     * Seconds; null until initialized.
     */
    public Long getTimestamp() {
        return timestamp;
    }

    public String getStringValue() {
        return stringValue;
    }

    @Override
    public String toString() {
        return "IGGEasternStandardTime{timestamp=" + timestamp + ", stringValue=" + stringValue + "}";
    }
}
