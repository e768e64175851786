/*
 * Holds one stored task (id, type, name, data) and converts it to and from a flat JSON object with
 * the keys id, name, type and data. creatFromJson reads the same four keys that toJson writes, so
 * a task written by toJson can be read back. The persistence class stores that JSON under the task
 * id.
 */
package com.garbelix.operations.migrate.utils.modules.legacytask;

import com.garbelix.operations.migrate.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local store data model
 */
public class LegacyTask {

  public static final String TAG = "LegacyTask";

  /**
   * Value for the type field; no other type constant is defined here.
   */
  public static final int TYPE_HTTP = 1;

  /**
   * task name
   */
  public static final String NAME_MESSAGE_READ = "MessageRead";

  public String taskId;
  public int type;
  public String name;
  public String data;

  /**
   * Returns null instead of throwing when the text is not valid JSON or any of the four keys is
   * missing or unreadable as its type, so a half-filled task is never returned.
   */
  public static LegacyTask creatFromJson(String json) {
    LegacyTask task = null;
    try {
      task = new LegacyTask();
      JSONObject jsonObject = new JSONObject(json);
      task.taskId = jsonObject.getString("id");
      task.name = jsonObject.getString("name");
      task.type = jsonObject.getInt("type");
      task.data = jsonObject.getString("data");
    } catch (JSONException e) {
      Log.e(TAG, "", e);
      task = null;
    }
    return task;
  }

  public String getData() {
    return data;
  }

  public void setData(String data) {
    this.data = data;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getTaskId() {
    return taskId;
  }

  public void setTaskId(String taskId) {
    this.taskId = taskId;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  /**
   * JSONObject.put drops a key whose value is null, so a task with a null name produces JSON that
   * creatFromJson then rejects by returning null.
   */
  public String toJson() {
    JSONObject json = new JSONObject();
    try {
      json.put("id", taskId);
      json.put("name", name);
      json.put("type", type);
      json.put("data", data);
    } catch (JSONException e) {
      Log.e(TAG, "", e);
    }
    return json.toString();
  }

  @Override
  public String toString() {
    return "LegacyTask{" +
        "taskId='" + taskId + '\'' +
        ", type=" + type +
        ", name='" + name + '\'' +
        ", data='" + data + '\'' +
        '}';
  }
}
