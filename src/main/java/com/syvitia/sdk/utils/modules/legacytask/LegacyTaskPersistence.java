/*
 * Wraps one named LocalStorage in which each task's JSON is stored under its task id; getAll
 * parses every entry back into a task and remove deletes by that id.
 */
package com.syvitia.sdk.utils.modules.legacytask;

import android.content.Context;

import com.syvitia.util.LocalStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Legacy tasks in LocalStorage "IGGSDK_legacy_task", one JSON string per task id.
 */
public class LegacyTaskPersistence {
    public static final String STORAGE_NAME = "IGGSDK_legacy_task";
    private final LocalStorage storage;

    public LegacyTaskPersistence(Context context) {
        storage = new LocalStorage(context, STORAGE_NAME);
    }

    /**
     * Entries that are not a task's JSON are skipped.
     */
    public List<LegacyTask> getAll() {
        List<LegacyTask> result = new ArrayList<>();
        // Reads the whole store on each call; a new list is built every time.
        for (Map.Entry<String, ?> entry : storage.getAll().entrySet()) {
            // Entries that are not strings are skipped, as are strings that
            // LegacyTask.createFromJson rejects.
            if (entry.getValue() instanceof String) {
                LegacyTask task = LegacyTask.createFromJson((String) entry.getValue());
                if (task != null) {
                    result.add(task);
                }
            }
        }
        return result;
    }

    public void remove(LegacyTask task) {
        // Deletes by task id, so it only finds the entry when the storage key equals that id.
        storage.remove(task.getTaskId());
    }
}
