package com.syvitia.util.log.adapter;

import android.util.Log;

import com.syvitia.util.log.bean.IGGLogEntity;
import com.syvitia.util.log.format.IGGQALogFormat;

/**
 * Writes the business-flow entries (LogUtils.logFlow, logHTTP, logPay, logAccount: tags such as
 * "_Flow_") to logcat under the tag "IGGSDK_QA", whatever the debug mode, so QA can follow a flow.
 */
public class IGGQALogAdapter implements IGGLogAdapter {
    public static final String QA_TAG = "IGGSDK_QA";
    private final IGGQALogFormat format;

    public IGGQALogAdapter(IGGQALogFormat format) {
        this.format = format;
    }

    @Override
    public void log(IGGLogEntity logEntity) {
        String tag = logEntity.getTag();
        // The tag must be longer than 2 characters, so "_" and "__" don't match; "_Flow_" does.
        if (tag != null && tag.length() > 2 && tag.startsWith("_") && tag.endsWith("_")) {
            // Always written at INFO under QA_TAG, whatever the entry's level.
            Log.println(Log.INFO, QA_TAG, format.format(logEntity));
        }
    }
}
