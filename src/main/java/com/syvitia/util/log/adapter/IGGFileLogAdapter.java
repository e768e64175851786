package com.syvitia.util.log.adapter;

import android.content.Context;

import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.sdk.utils.modules.PathModule;
import com.syvitia.util.LogUtils;
import com.syvitia.util.log.bean.IGGLogEntity;
import com.syvitia.util.log.format.IGGQALogFormat;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * While LogUtils is in debug mode, appends entries to one file per day, "yyyyMMdd.log", in the
 * PathModule's log directory (the cache directory's "sdk-log" before the modules are created).
 */
public class IGGFileLogAdapter implements IGGLogAdapter {
    private final Context context;
    private final IGGQALogFormat format = new IGGQALogFormat();

    public IGGFileLogAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void log(IGGLogEntity logEntity) {
        // Checked for each entry, so switching debug mode takes effect at once.
        if (!LogUtils.isDebugMode()) {
            return;
        }
        PathModule pathModule = ModulesManager.pathModule();
        File dir = pathModule != null && pathModule.getCacheRootDir() != null ? new File(pathModule.getLogStrogeDir()) : new File(context.getCacheDir(), "sdk-log");
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // The day comes from the entry's timestamp in the device time zone, not from the time of
        // writing. An entry made just before midnight lands in that day's file.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(logEntity.getTimestamp()));
        // A class-wide lock, so appends from every instance and thread of this process don't
        // interleave.
        synchronized (IGGFileLogAdapter.class) {
            try (FileWriter writer = new FileWriter(new File(dir, day + ".log"), true)) {
                writer.write(format.format(logEntity) + "\n");
            } catch (IOException ignored) {
            }
        }
    }
}
