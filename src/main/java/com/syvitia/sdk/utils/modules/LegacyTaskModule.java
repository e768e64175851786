/*
 * Replays persisted legacy tasks after SDK init finishes. Tasks are loaded from
 * LegacyTaskPersistence during async init. Type-1 tasks are posted as "legacy_task_process"
 * notifications in onInitFinish. A "legacy_task_finish" notification carrying a LegacyTask removes
 * that task from persistence. The observer is registered in onPreInit and removed in onDestroy
 * through the notification center that ModulesManager looks up by class.
 */
package com.syvitia.sdk.utils.modules;

import android.content.Context;

import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.utils.modules.legacytask.LegacyTask;
import com.syvitia.sdk.utils.modules.legacytask.LegacyTaskPersistence;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class LegacyTaskModule implements Module {
    private final static String TAG = "LegacyTaskModule";

    private LegacyTaskPersistence taskPersistence;
    /**
     * Tasks loaded once in onAsyncInit; finishing a task removes it only from persistence, not
     * from this list.
     */
    private List<LegacyTask> legacyTasks = new ArrayList<>();

    @Override
    public void onPreInit(Context context) {
        taskPersistence = new LegacyTaskPersistence(context);
        ModulesManager.notificationCenter().addObserver("legacy_task_finish", observer);
    }

    @Override
    public void onAsyncInit() {
        // The tasks are read here and only posted in onInitFinish, which ModulesManager calls
        // after every module's async init.
        legacyTasks.addAll(taskPersistence.getAll());
    }

    @Override
    public void onInitFinish() {
        process();
    }

    @Override
    public void onDestroy() {
        ModulesManager.notificationCenter().removeObserver("legacy_task_finish", observer);
    }

    @Override
    public void onGameIdChange(String oldValue, String newValue) {

    }

    @Override
    public void onIGGIdChange(String oldValue, String newValue) {

    }

    private IGGNotificationCenter.Observer observer = new IGGNotificationCenter.Observer() {
        @Override
        public void onNotification(IGGNotification notification) {
            // A notification whose object is null or not a LegacyTask is ignored, since instanceof
            // is false for both.
            if (notification.getObject() != null && notification.getObject() instanceof LegacyTask) {
                LegacyTask task = (LegacyTask) notification.getObject();
                taskPersistence.remove(task);
            }
        }
    };

    /**
     * Posts each task of type 1 as a notification; finished tasks are removed from persistence by the observer.
     */
    private void process() {
        for (LegacyTask legacyTask : legacyTasks) {
            LogUtils.d(TAG, "legacyTask:" + legacyTask.toString());

            // Tasks of any other type are logged but never posted, and they stay in persistence.
            if (legacyTask.getType() == 1) {
                IGGNotification notification = new IGGNotification("legacy_task_process", legacyTask);
                ModulesManager.notificationCenter().postNotification(notification);
            }
        }

    }
}
