/*
 * Records tasks as JSON files on the app's external storage, one file per task. addTask passes the
 * work to a shared task executor. There, generateTaskData wraps the business, the function, the
 * current time in milliseconds as a string, and the data into one JSON object, and saveTask writes
 * it into a per-business folder. File names are millisecond timestamps, raised by one until an
 * unused name is found, so names stay unique within a folder. JSON and file errors are printed and
 * swallowed, so callers get no signal of failure.
 */
package com.garbelix.wrapper.sdk.task;

import android.content.Context;
import android.util.Log;

import com.syvitia.wrapper.util.IGGExcutor;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * task 任务管理类
 */
public class GPCTaskManager {

    private static final String TAG = "GPCTaskManager";
    private static final String TASK_DIR_NAME = "/task";

    /**
     * task存储路径
     * @param context
     * @param business
     * @return
     */
    private String targetTaskPath(Context context, String business) {
        // getExternalFilesDir may return null when external storage is unavailable. The resulting
        // NullPointerException is caught by the broad catch in saveTask, so no file is written.
        String path = context.getExternalFilesDir(null).getPath();
        Log.i(TAG, " file dir:" + path);
        // For example, business "orders" gives <external files dir>/task/orders.
        return path + TASK_DIR_NAME + "/" + business;
    }


    private String generateTaskData(String business, String function, JSONObject data) {
        // If a put fails, the empty string is returned and saveTask still writes it as an empty
        // file.
        String result = "";
        try {
            JSONObject json = new JSONObject();
            json.put("business", business);
            json.put("function", function);
            json.put("timestamp", "" + System.currentTimeMillis());
            json.put("data", data);
            result = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the same envelope as the JSONObject overload, with an array as the data value.
     */
    private String generateTaskData(String business, String function, JSONArray data) {
        String result = "";
        try {
            JSONObject json = new JSONObject();
            json.put("business", business);
            json.put("function", function);
            json.put("timestamp", "" + System.currentTimeMillis());
            json.put("data", data);
            result = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 存储task
     * @param context
     * @param business
     * @param data
     */
    private void saveTask(Context context, String business, String data) {
        Log.i(TAG, "add task business:" + business);
        Log.i(TAG, "add task data:" + data);
        try {
            String filePath = targetTaskPath(context, business);
            File fileDir = new File(filePath);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            // Starts from the current millisecond t. If a file with that name already exists, for
            // example from two saves in the same millisecond, createNewFile returns false and the
            // code tries t+1, then t+2, until a new file is created.
            String fileName = "" + System.currentTimeMillis();
            File file = new File(filePath + "/" + fileName);
            while (!file.createNewFile()) {
                fileName = "" + (Long.parseLong(fileName) + 1);
                file = new File(filePath + "/" + fileName);
            }

            FileOutputStream fos = new FileOutputStream(file);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            fos.write(data.getBytes());
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加task事件
     * @param context
     * @param business
     * @param function
     * @param data
     */
    public void addTask(final Context context, final String business, final String function, final JSONObject data) {
        // Runs off the caller's thread, so the file may not exist yet when addTask returns.
        IGGExcutor.TaskExecutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                saveTask(context, business, generateTaskData(business, function, data));
            }
        });
    }


    public void addTask(final Context context, final String business, final String function, final JSONArray data) {
        IGGExcutor.TaskExecutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                saveTask(context, business, generateTaskData(business, function, data));
            }
        });
    }
}
