package com.syvitia.util.log.adapter;

import android.content.Context;
import android.util.Log;

import com.syvitia.util.LogUtils;
import com.syvitia.util.log.bean.IGGLogEntity;
import com.syvitia.util.log.format.IGGLogcatFormat;

/**
 * Writes entries to logcat only while LogUtils is in debug mode.
 */
public class IGGLogcatAdapter implements IGGLogAdapter {
    private final IGGLogcatFormat format = new IGGLogcatFormat();

    public IGGLogcatAdapter(Context context) {
    }

    @Override
    public void log(IGGLogEntity logEntity) {
        if (LogUtils.isDebugMode()) {
            // Keeps the entry's own tag and level. The throwable's stack trace is part of the
            // formatted text.
            Log.println(logEntity.getLevel(), logEntity.getTag(), format.format(logEntity));
        }
    }
}
