package com.syvitia.util.log.format;

import android.util.Log;

import com.syvitia.util.log.bean.IGGLogEntity;

/**
 * Logcat text of an entry: the message, then the throwable's stack trace when there is one.
 */
public class IGGLogcatFormat {
    public String format(IGGLogEntity entity) {
        // A null message becomes "", so an entry with only a throwable still prints its stack
        // trace.
        String message = entity.getMessage() == null ? "" : entity.getMessage();
        if (entity.getThrowable() != null) {
            message += "\n" + Log.getStackTraceString(entity.getThrowable());
        }
        return message;
    }
}
