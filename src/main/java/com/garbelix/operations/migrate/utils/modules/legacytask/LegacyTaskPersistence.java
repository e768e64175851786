/*
 * Keeps LegacyTask records in a LocalStorage file, one entry per task, with the task id as key and
 * the task's JSON as value. save and remove address entries by id, so saving two tasks with the
 * same id keeps only the later one. getAll rebuilds tasks by parsing each stored string.
 */
package com.garbelix.operations.migrate.utils.modules.legacytask;

import android.content.Context;

import com.syvitia.util.LocalStorage;
import com.garbelix.operations.migrate.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Local storage
 */
public class LegacyTaskPersistence {
  public static final String TAG = "LegacyTaskPersistence";

  public static final String FIlE_NAME = "OPS_legacy_task";

  public LocalStorage storage;

  public LegacyTaskPersistence(Context context) {
    storage = new LocalStorage(context, FIlE_NAME);
  }

  /**
   * Non-string values are logged and skipped, and strings that fail to parse are dropped without a
   * log here; order follows the map's key set.
   */
  public List<LegacyTask> getAll() {
    List<LegacyTask> result = new ArrayList<>();
    Map<String, ?> data = storage.getAll();
    Set<String> keys = data.keySet();
    for (String key : keys) {
      Object val = data.get(key);
      if (val instanceof String) {
        LegacyTask task = LegacyTask.creatFromJson(((String) val));
        if (task != null) {
          result.add(task);
        }
      } else {
        Log.e(TAG, "unknow type:" + val);
      }
    }
    return result;
  }

  public void remove(LegacyTask task) {
    storage.remove(task.getTaskId());
  }

  public void save(LegacyTask task) {
    storage.writeString(task.getTaskId(), task.toJson());
  }
}
