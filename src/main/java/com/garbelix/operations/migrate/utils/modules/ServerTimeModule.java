/*
 * Keeps an estimate of server time as an offset from SystemClock.elapsedRealtime, which is
 * unaffected by wall-clock changes. onPreInit registers the observer for two notifications, and
 * each one carries a server timestamp from which the offset is recomputed before isSynchronized is
 * set. getSeverTimestamp adds the offset to the current elapsed realtime. Callers check
 * isSynchronizedServerTime first, because the offset stays zero until a notification arrives.
 * onDestroy removes the observer from both notifications.
 */
package com.garbelix.operations.migrate.utils.modules;

import android.content.Context;
import android.os.SystemClock;

import com.garbelix.operations.helper.GPCSyncConfigration;
import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.notification.Notification;
import com.garbelix.operations.migrate.notification.NotificationCenter;
import com.garbelix.operations.migrate.notification.bean.LoadedPrimaryAppConfigEvent;
import com.garbelix.operations.migrate.utils.Log;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ServerTimeModule implements Module {
    public static final String TAG = "ServerTimeModule";

    public Context context;
    //计算逻辑时间
    public long severOffsetTimestamp = 0;

    /**
     * Becomes true after the first accepted notification; the notification handling never sets it
     * back to false.
     */
    public AtomicBoolean isSynchronized = new AtomicBoolean(false);

    public static ServerTimeModule sInstance;

    public Lock lock = new ReentrantLock();

    public static ServerTimeModule sharedInstance() {
        if (sInstance == null) {
            sInstance = new ServerTimeModule();
        }
        return sInstance;
    }

    public long getSeverOffsetTimestamp() {
        return severOffsetTimestamp;
    }

    public void setSeverOffsetTimestamp(long severOffsetTimestamp) {
        this.severOffsetTimestamp = severOffsetTimestamp;
    }

    public AtomicBoolean getIsSynchronized() {
        return isSynchronized;
    }

    public void setIsSynchronized(AtomicBoolean isSynchronized) {
        this.isSynchronized = isSynchronized;
    }

    public NotificationCenter.Observer getObserver() {
        return observer;
    }

    public void setObserver(NotificationCenter.Observer observer) {
        this.observer = observer;
    }

    public synchronized long getSeverTimestamp() {
        // Example: with an offset of 950,100 ms and elapsedRealtime at 60,000 ms, this returns
        // 1,010,100 ms.
        return severOffsetTimestamp + SystemClock.elapsedRealtime();
    }

    public synchronized boolean isSynchronizedServerTime() {
        return isSynchronized.get();
    }

    @Override
    public void onPreInit(Context context, Configuration configuration) {
        this.context = context;

        // The observer field is initialised when the object is constructed, before this method
        // runs, even though it is declared further down.
        ModulesManager.notificationCenter().addObserver("primary_app_config_notification", observer);
        ModulesManager.notificationCenter().addObserver("GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE_V1", observer);
    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onAsyncInit() {

    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {

    }

    @Override
    public void onIGXIdChange(String oldIGXId, String newIGXId) {

    }

    @Override
    public void onSessionIdChange(String oldSessionId, String newSessionId) {

    }

    @Override
    public synchronized void onDestroy() {
        // Removes whatever instance the observer field holds at this moment, so it must still be
        // the one registered in onPreInit.
        ModulesManager.notificationCenter().removeObserver("primary_app_config_notification", observer);
        ModulesManager.notificationCenter().removeObserver("GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE_V1", observer);
    }

    public NotificationCenter.Observer observer = new NotificationCenter.Observer() {
        @Override
        public void onNotification(Notification notification) {
            // Both branches hold the module monitor and the lock, so two notifications never
            // update the offset at once, and the synchronized getSeverTimestamp never reads it
            // mid-update.
            synchronized (ServerTimeModule.this) {
                if (notification == null) {
                    return;
                } else if ("primary_app_config_notification".equals(notification.getName())) {
                    // Payloads of any other type are dropped without touching the offset.
                    if (notification.getObject() == null || !(notification.getObject() instanceof LoadedPrimaryAppConfigEvent)) {
                        return;
                    }
                    lock.lock();
                    try {
                        LoadedPrimaryAppConfigEvent event = (LoadedPrimaryAppConfigEvent) notification.getObject();
                        Log.d(TAG, "rec Primary AppConfig notify.");
                        // Configs flagged as local are only logged; the offset and the sync flag
                        // stay unchanged.
                        if(!event.getPrimaryAppConfig().isLocalConfig()){
                            if (event.getTime() == null ) {
                                Log.e(TAG, "Primary config time is null");
                                return;
                            }
                            if (event.getRequestTime() < 0) {
                                Log.e(TAG, "RequestTime less than 0.");
                                return;
                            }
                            //开始计算
                            Log.d(TAG, "server time:" + event.getTime().getTimestamp() + ",request time:" + event.getRequestTime());
                            // server timestamp is in seconds
                            long serverTimeStamp;
                            // The event timestamp is in seconds. When it is missing, the device
                            // wall clock in seconds is used instead, and the time is still marked
                            // as synchronized.
                            if(null == event.getTime().getTimestamp()){
                                serverTimeStamp = System.currentTimeMillis() / 1000;
                            }else{
                                serverTimeStamp = event.getTime().getTimestamp();
                            }

                            // Seconds are scaled to milliseconds to match elapsedRealtime, and the
                            // request time is passed in as the round-trip duration.
                            updateServerTime(serverTimeStamp*1000, event.getRequestTime());
                            isSynchronized.set(true);
                            Log.d(TAG,"severOffsetTimestamp:"+severOffsetTimestamp);
                        }else{
                            Log.d(TAG, "local time.");
                        }
                    } finally {
                        lock.unlock();
                    }
                } else if("GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE_V1".equals(notification.getName())){
                    lock.lock();
                    try {
                        if(!(notification.getObject() instanceof GPCSyncConfigration)){
                            Log.e(TAG,"error type:"+notification.getObject());
                            return ;
                        }
                        GPCSyncConfigration event = (GPCSyncConfigration) notification.getObject();
                        Log.d(TAG, "rec GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE_V1.");
                        // A zero or negative server timestamp is rejected, and the previous offset
                        // is kept.
                        if (event.getServerTimestamp() <= 0 ) {
                            Log.e(TAG, "RequestTime less than 0.");
                            return;
                        }
                        //开始计算
                        Log.d(TAG, "server time:" + event.getServerTimestamp() + ",underDeviceStandbyTime:" + event.getUnderDeviceStandbyTime());
                        // This timestamp is used without scaling. Subtracting
                        // underDeviceStandbyTime makes getSeverTimestamp treat that value as the
                        // elapsedRealtime reading taken at the moment of the server time.
                        severOffsetTimestamp = event.getServerTimestamp() - event.getUnderDeviceStandbyTime();
                        isSynchronized.set(true);
                        Log.d(TAG,"severOffsetTimestamp:"+severOffsetTimestamp);
                    } finally {
                        lock.unlock();
                    }

                }
            }
        }
    };

    /**
     * 计算设备计数与服务器物理时间的差值
     */
    public synchronized void updateServerTime(long serverTimestamp, long underNetRequestDuration) {
        // Adding half the round trip places the server's reading midway through the request.
        // Example: a server time of 1,000,000 ms, elapsedRealtime of 50,000 ms and a duration of
        // 200 ms give 1,000,000 - 50,000 + 100 = 950,100 ms.
        severOffsetTimestamp = serverTimestamp - SystemClock.elapsedRealtime()  + underNetRequestDuration/2;
    }
}
