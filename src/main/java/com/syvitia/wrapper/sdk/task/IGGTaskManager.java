/*
 * Saves tasks as JSON files on a background thread. addTask hands the work to a shared executor,
 * which builds a JSON object holding business, function, a millisecond timestamp and the data. It
 * then writes that object to a new file in task/<business> under the app's external files
 * directory. Each task gets its own file named after the save time, so files in a business folder
 * sort by creation. I/O and JSON errors are printed rather than thrown.
 */
package com.syvitia.wrapper.sdk.task;

import android.content.Context;
import android.util.Log;

import com.syvitia.wrapper.util.IGGExcutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IGGTaskManager {
    private static final String TAG = "IGGTaskManager";
    private static final String TASK_DIR_NAME = "/task";

    /**
     * 目标任务目录
     *
     * @return
     */
    private String targetTaskPath(Context context, String business) {
        // Tasks go under getExternalFilesDir(null), the app's own external files directory, for
        // example <dir>/task/login for business "login".
        String path = context.getExternalFilesDir(null).getPath();
        Log.i(TAG, " file dir:" + path);
        return path + TASK_DIR_NAME + "/" + business;
    }

    /**
     * 生成task数据
     * @param business 业务名称
     * @param function 方法名称(具体使用的方法名称)
     * @param data
     * @return
     */
    private String generateTaskData(String business, String function, JSONObject data) {
        String str = "";
        try {
            JSONObject json = new JSONObject();
            json.put("business", business);
            json.put("function", function);

            // The timestamp is stored as a string of epoch milliseconds and is taken when the
            // background task runs, not when addTask was called.
            json.put("timestamp", "" + System.currentTimeMillis());
            json.put("data", data);
            str = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On a JSONException the result is an empty string, which saveTask still writes out as an
        // empty task file.
        return str;
    }

    /**
     * 生成task数据
     * @param business 业务名称
     * @param function 方法名称(具体使用的方法名称)
     * @param data
     * @return
     */
    private String generateTaskData(String business, String function, JSONArray data) {
        // Same layout as the JSONObject overload, with data stored as a JSON array.
        String str = "";
        try {
            JSONObject json = new JSONObject();
            json.put("business", business);
            json.put("function", function);
            json.put("timestamp", "" + System.currentTimeMillis());
            json.put("data", data);
            str = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 保存任务
     *
     * @param context 上下文
     * @param business 模块名称
     * @param str task数据
     */
    private void saveTask(Context context, String business, String str) {
        Log.i(TAG, "add task business:" + business);
        Log.i(TAG, "add task data:" + str);
        try {
            String path = targetTaskPath(context, business);
            File dest = new File(path);
            if (!dest.exists()) {
                // mkdirs creates both the task folder and the business folder when they are
                // missing.
                dest.mkdirs();
            }
            // The file name is the save time in milliseconds, moved forward while that name is
            // taken. This lets tasks be listed in creation order within a business folder.
            long time = System.currentTimeMillis();
            String fileName = "" + time;
            File file = new File(path + "/" + fileName);
            // createNewFile returns false when the name exists, so two saves in the same
            // millisecond, say at 1000, end up as files 1000 and 1001.
            while (!file.createNewFile()) {
                fileName = "" + (++time);
                file = new File(path + "/" + fileName);
            }
            FileOutputStream outputStream = new FileOutputStream(file);
            // Written in the platform default charset.
            outputStream.write(str.getBytes());
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加任务
     */
    public void addTask(final Context context, final String business, final String function, final JSONObject data) {
        // The work runs off the caller's thread on IGGExcutor's shared task executor, so addTask
        // returns before the file exists.
        IGGExcutor.TaskExecutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                saveTask(context, business, generateTaskData(business, function, data));
            }
        });
    }

    /**
     * 添加任务
     */
    public void addTask(final Context context, final String business, final String function, final JSONArray data) {
        IGGExcutor.TaskExecutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                saveTask(context, business, generateTaskData(business, function, data));
            }
        });
    }
}
