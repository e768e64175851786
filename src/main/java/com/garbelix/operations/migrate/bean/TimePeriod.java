/*
 * Holds the start and end of a period as two time values with accessors.
 */
package com.garbelix.operations.migrate.bean;

public class TimePeriod {
    public EasternStandardTime startAt;
    public EasternStandardTime endAt;

    public EasternStandardTime getEndAt() {
        return endAt;
    }

    public EasternStandardTime getStartAt() {
        return startAt;
    }

    public void setEndAt(EasternStandardTime endAt) {
        this.endAt = endAt;
    }

    public void setStartAt(EasternStandardTime startAt) {
        this.startAt = startAt;
    }

    /**
     * Prints "null" for a missing bound instead of calling getStringValue on it, so it works on
     * partial periods.
     */
    @Override
    public String toString() {
        return "TimePeriod{" +
                "startAt=" + (null != startAt ? startAt.getStringValue() : "null") +
                ", endAt=" + (null != endAt ? endAt.getStringValue() : "null") +
                '}';
    }
}
