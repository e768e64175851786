package com.syvitia.util.log.adapter;

import android.content.Context;

import com.syvitia.util.log.bean.IGGLogEntity;
import com.syvitia.util.log.filter.IGGLogFilter;
import com.syvitia.util.log.format.IGGQALogFormat;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends the entries that its filter lets through to one log file: the given path, or a relative
 * path under the app's files directory.
 */
public class IGGLogbackAdapter implements IGGLogAdapter {
    private final File file;
    private final IGGLogFilter filter;
    private final IGGQALogFormat format = new IGGQALogFormat();

    public IGGLogbackAdapter(Context context, String path, IGGLogFilter filter) {
        File given = new File(path);
        // A relative path such as "logs/qa.log" resolves under the files directory, not under the
        // process's working directory.
        this.file = given.isAbsolute() ? given : new File(context.getFilesDir(), path);
        this.filter = filter;
    }

    @Override
    public void log(IGGLogEntity logEntity) {
        // A null filter lets every entry through.
        if (filter != null && !filter.onValid(logEntity)) {
            return;
        }
        File dir = file.getParentFile();
        // When the directory can't be created, the entry is dropped.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return;
        }
        // A class-wide lock, so two adapters writing one file don't interleave their lines.
        synchronized (IGGLogbackAdapter.class) {
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write(format.format(logEntity) + "\n");
            } catch (IOException ignored) {
            }
        }
    }
}
