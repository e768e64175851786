package com.syvitia.sdk.utils.modules;

import android.content.Context;
import android.os.SystemClock;

import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.notification.bean.LoadedPrimaryAppConfigEvent;
import com.syvitia.util.LogUtils;

/**
 * Keeps the server's clock from the time stated with each loaded primary app config, as an offset
 * to the time since boot, so a change of the device clock does not move it.
 */
public class ServerTimeModule implements Module {
    private static final String TAG = "ServerTimeModule";
    private static ServerTimeModule sInstance;
    /**
     * Offset in ms from the time since boot to server time; 0 until the first update.
     */
    private long severOffsetTimestamp;
    private boolean synchronizedServerTime;

    public static synchronized ServerTimeModule sharedInstance() {
        if (sInstance == null) {
            sInstance = new ServerTimeModule();
        }
        return sInstance;
    }

    /**
     * Server time in milliseconds; only meaningful once isSynchronizedServerTime is true.
     */
    public synchronized long getSeverTimestamp() {
        // Offset 1,000,000 with 5,000 ms since boot gives 1,005,000; elapsedRealtime ignores
        // changes to the device clock.
        return severOffsetTimestamp + SystemClock.elapsedRealtime();
    }

    public synchronized boolean isSynchronizedServerTime() {
        return synchronizedServerTime;
    }

    /**
     * The server stamped its time about halfway through the request, so half the request's
     * duration is added.
     */
    public synchronized void updateServerTime(long serverTimestamp, long requestDuration) {
        // Server time 10,000 ms, elapsedRealtime 4,000 and a 600 ms request give an offset of
        // 10,000 − 4,000 + 300 = 6,300.
        severOffsetTimestamp = serverTimestamp - SystemClock.elapsedRealtime() + requestDuration / 2;
        synchronizedServerTime = true;
    }

    private final IGGNotificationCenter.Observer observer = new IGGNotificationCenter.Observer() {
        @Override
        public void onNotification(IGGNotification notification) {
            if (!(notification.getObject() instanceof LoadedPrimaryAppConfigEvent)) {
                return;
            }
            LoadedPrimaryAppConfigEvent event = (LoadedPrimaryAppConfigEvent) notification.getObject();
            // A negative request time counts as unmeasured; the old offset and the sync flag are
            // kept.
            if (event.getTime() == null || event.getTime().getTimestamp() == null || event.getRequestTime() < 0) {
                LogUtils.e(TAG, "no server time in the primary app config event");
                return;
            }
            // The config states seconds, so the value is multiplied by 1000 to get milliseconds.
            updateServerTime(event.getTime().getTimestamp() * 1000, event.getRequestTime());
            LogUtils.d(TAG, "severOffsetTimestamp:" + severOffsetTimestamp);
        }
    };

    @Override
    public void onPreInit(Context context) {
        // Uses the same notification name as onDestroy, so this observer is removed again there.
        ModulesManager.notificationCenter().addObserver("primary_app_config_notification", observer);
    }

    @Override
    public void onAsyncInit() {
    }

    @Override
    public void onInitFinish() {
    }

    @Override
    public void onDestroy() {
        ModulesManager.notificationCenter().removeObserver("primary_app_config_notification", observer);
    }

    @Override
    public void onGameIdChange(String oldValue, String newValue) {
    }

    @Override
    public void onIGGIdChange(String oldValue, String newValue) {
    }
}
