/*
 * Keeps the latest GPCSyncConfigration in a single shared module and broadcasts it through the
 * ModulesManager notification center under a fixed name. If syncConfigration runs before the
 * manager is initialized, the value is only stored, and onInitFinish posts it once initialization
 * completes. After initialization, each syncConfigration call posts immediately. The remaining
 * lifecycle callbacks do nothing.
 */
package com.garbelix.operations.base;

import android.content.Context;

import com.garbelix.operations.helper.GPCSyncConfigration;
import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.notification.Notification;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;

public class RunningTimeConfiguration implements com.garbelix.operations.migrate.utils.modules.Module {
    public static final String TAG = "RunningTimeConfiguratio";
    public static final RunningTimeConfiguration ourInstance = new RunningTimeConfiguration();

    public static RunningTimeConfiguration getInstance() {
        return ourInstance;
    }

    public boolean isTSHDialogModel = false;

    @Override
    public void onInitFinish() {
        // Nothing to publish when no configuration has been synced yet.
        if (sSyncConfigration == null){
            return;
        }
        Notification notification = new Notification("GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE_V1", sSyncConfigration);
        ModulesManager.notificationCenter().postNotification(notification);
    }

    /**
     * Holds the most recent value, so the deferred post in onInitFinish sends the latest one.
     */
    public GPCSyncConfigration sSyncConfigration;
    public void syncConfigration(GPCSyncConfigration configration){
        sSyncConfigration = configration;

        // Before initialization the post is skipped here and left to onInitFinish.
        if (ModulesManager.isInited()){
            Notification notification = new Notification("GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE_V1", sSyncConfigration);
            ModulesManager.notificationCenter().postNotification(notification);
        }
    }

    @Override
    public void onPreInit(Context context, Configuration configuration) {

    }

    @Override
    public void onAsyncInit() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onSessionIdChange(String oldValue, String newValue) {

    }

    @Override
    public void onGameIdChange(String oldValue, String newValue) {

    }

    @Override
    public void onIGXIdChange(String oldValue, String newValue) {

    }
}
