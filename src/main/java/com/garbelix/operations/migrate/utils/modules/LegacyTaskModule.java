/*
 * Replays persisted legacy tasks through the notification center. onPreInit opens the persistence
 * store and subscribes to "legacy_task_finish". onAsyncInit loads the stored tasks into memory,
 * and onInitFinish posts a "legacy_task_process" notification for each HTTP-type task. When a
 * "legacy_task_finish" notification carrying a task arrives, the observer deletes that task from
 * persistence. The hooks must run in this order, because each step uses state set by the one
 * before.
 */
package com.garbelix.operations.migrate.utils.modules;

import android.content.Context;

import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.notification.Notification;
import com.garbelix.operations.migrate.notification.NotificationCenter;
import com.garbelix.operations.migrate.utils.Log;
import com.garbelix.operations.migrate.utils.modules.legacytask.LegacyTask;
import com.garbelix.operations.migrate.utils.modules.legacytask.LegacyTaskPersistence;

import java.util.ArrayList;
import java.util.List;

public class LegacyTaskModule implements Module {


    /**
     * Only appended to in onAsyncInit. Finished tasks are removed from persistence, not from this
     * list.
     */
    public List<LegacyTask> legacyTasks = new ArrayList<>();

    public LegacyTaskPersistence taskPersistence;

    public static final String TAG = "LegacyTaskModule";

    public LegacyTaskModule() {

    }

    @Override
    public void onPreInit(Context context, Configuration configuration) {
        taskPersistence = new LegacyTaskPersistence(context);
        // NotificationCenter is registered before this module in ModulesManager.onCreate, so this
        // call reaches a center that has already been pre-inited. The observer field is set by its
        // initializer before any method here runs.
        ModulesManager.notificationCenter().addObserver("legacy_task_finish", observer);
    }

    @Override
    public void onAsyncInit() {
        // Appends rather than replaces, so each call adds the stored tasks to what is already in
        // the list.
        legacyTasks.addAll(taskPersistence.getAll());
    }

    @Override
    public void onInitFinish() {
        process();
    }

    @Override
    public void onGameIdChange(String oldValue, String newValue) {

    }

    @Override
    public void onIGXIdChange(String oldValue, String newValue) {

    }

    @Override
    public void onSessionIdChange(String oldValue, String newValue) {

    }

    @Override
    public void onDestroy() {
        ModulesManager.notificationCenter().removeObserver("legacy_task_finish",observer);
    }


    private void process() {
        for (LegacyTask legacyTask : legacyTasks) {
            Log.d(TAG, "legacyTask:" + legacyTask.toString());
            // Tasks of other types are only logged.
            if (legacyTask.getType() == LegacyTask.TYPE_HTTP) {
                Notification notification = new Notification("legacy_task_process", legacyTask);
                ModulesManager.notificationCenter().postNotification(notification);
            }
        }
    }
    

    public NotificationCenter.Observer observer = new NotificationCenter.Observer() {

        @Override
        public void onNotification(Notification notification) {

            // Notifications whose object is not a LegacyTask are ignored.
            if (notification.getObject() != null && notification.getObject() instanceof LegacyTask) {
                LegacyTask legacyTask = (LegacyTask) notification.getObject();
                taskPersistence.remove(legacyTask);
            }
        }

    };

    public List<LegacyTask> getLegacyTasks() {
        return legacyTasks;
    }

    public LegacyTaskPersistence getTaskPersistence() {
        return taskPersistence;
    }


    public void setLegacyTasks(List<LegacyTask> legacyTasks) {
        this.legacyTasks = legacyTasks;
    }

    public void setTaskPersistence(LegacyTaskPersistence taskPersistence) {
        this.taskPersistence = taskPersistence;
    }
}
