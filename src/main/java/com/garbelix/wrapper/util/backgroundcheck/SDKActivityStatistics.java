package com.garbelix.wrapper.util.backgroundcheck;

/**
 * The number of the app's activities that are started and not yet stopped, kept by
 * GPCBaseApplication and read by the foreground check.
 */
public class SDKActivityStatistics {
    private static final SDKActivityStatistics sInstance = new SDKActivityStatistics();
    private int count = 0;

    public static SDKActivityStatistics sharedInstance() {
        return sInstance;
    }

    /**
     * Both accessors are synchronized, so a count set on one thread is seen by reads on another.
     */
    public synchronized int getCount() {
        return count;
    }

    public synchronized void setCount(int count) {
        this.count = count;
    }
}
