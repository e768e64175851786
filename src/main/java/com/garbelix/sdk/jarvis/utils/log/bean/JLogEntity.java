/*
 * Holds one immutable log entry that JLogUtils builds and each JLogbackAdapter reads. The level is
 * an android.util.Log constant such as Log.WARN.
 */
package com.garbelix.sdk.jarvis.utils.log.bean;

/**
 * One line of the jarvis log: tag, message, android.util.Log level and an optional throwable.
 */
public class JLogEntity {
    private final String tag;
    private final String message;
    private final int level;
    private final Throwable throwable;
    /**
     * The time is taken at construction, so it marks the log call itself and not the moment an
     * adapter writes the entry.
     */
    private final long timestamp = System.currentTimeMillis();

    public JLogEntity(String tag, String message, int level, Throwable throwable) {
        this.tag = tag;
        this.message = message;
        this.level = level;
        this.throwable = throwable;
    }

    public String getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }

    public int getLevel() {
        return level;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
