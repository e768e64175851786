/*
 * Writes the log entries that its filter accepts to one file, each as a timestamped line followed
 * by the stack trace when there is one. The target file is fixed when the adapter is built, and
 * each log call opens the file in append mode and closes it again.
 */
package com.garbelix.sdk.jarvis.utils.log.adapter;

import android.content.Context;
import android.util.Log;

import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity;
import com.garbelix.sdk.jarvis.utils.log.filter.JLogFilter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends the entries that its filter lets through to one log file, "time [tag] message": the
 * given path, or a path relative to the app's files directory.
 */
public class JLogbackAdapter {
    private final File file;
    private final JLogFilter filter;

    public JLogbackAdapter(Context context, String logName, JLogFilter filter) {
        File given = new File(logName);
        // An absolute name is used as it is, while "logs/j.log" becomes filesDir/logs/j.log.
        this.file = given.isAbsolute() ? given : new File(context.getFilesDir(), logName);
        this.filter = filter;
    }

    public void log(JLogEntity entity) {
        // With a null filter, every entry is written.
        if (filter != null && !filter.onValid(entity)) {
            return;
        }
        File dir = file.getParentFile();
        // If the parent directory cannot be created, the entry is dropped without any report.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return;
        }
        // The formatter is built on each call because SimpleDateFormat is not thread-safe. The
        // time shown is when the entity was created, not when it was written.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(entity.getTimestamp()));
        String line = time + " [" + entity.getTag() + "] " + entity.getMessage();
        if (entity.getThrowable() != null) {
            line += "\n" + Log.getStackTraceString(entity.getThrowable());
        }
        // The lock is on the class, not on the instance, so writes from all adapters run one at a
        // time, including adapters that share a file.
        synchronized (JLogbackAdapter.class) {
            try (FileWriter writer = new FileWriter(file, true)) {
                // An IOException drops this one line, and later calls try again.
                writer.write(line + "\n");
            } catch (IOException ignored) {
            }
        }
    }
}
