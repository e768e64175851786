package com.syvitia.util.log.bean;

/**
 * One log line: tag, message, android.util.Log level and an optional throwable.
 */
public class IGGLogEntity implements Cloneable {
    private String tag;
    private String message;
    private int level;
    private Throwable throwable;
    private final long timestamp;

    public IGGLogEntity(String tag, String message, int level, Throwable throwable) {
        this.tag = tag;
        this.message = message;
        this.level = level;
        this.throwable = throwable;
        // Set at creation, so the file and QA times show when the entry was made, not when it was
        // written.
        this.timestamp = System.currentTimeMillis();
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

    @Override
    public IGGLogEntity clone() {
        try {
            // Shallow copy: the throwable is shared and the timestamp is kept.
            return (IGGLogEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because this class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
