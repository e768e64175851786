package com.syvitia.sdk.utils.modules.legacytask;

import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A task kept on disk to be finished on a later start, stored as JSON {id, name, type, data}.
 */
public class LegacyTask {
    private static final String TAG = "LegacyTask";
    private String taskId;
    private int type;
    private String name;
    private String data;

    /**
     * Null when the JSON lacks one of the four fields.
     */
    public static LegacyTask createFromJson(String json) {
        // Malformed JSON also gives null, not only a missing field.
        try {
            JSONObject jsonObject = new JSONObject(json);
            LegacyTask task = new LegacyTask();
            task.taskId = jsonObject.getString("id");
            task.name = jsonObject.getString("name");
            // org.json getInt also accepts a numeric string, e.g. "3".
            task.type = jsonObject.getInt("type");
            task.data = jsonObject.getString("data");
            return task;
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
            return null;
        }
    }

    public String getTaskId() {
        return taskId;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "LegacyTask{taskId='" + taskId + "', type=" + type + ", name='" + name + "', data='" + data + "'}";
    }
}
