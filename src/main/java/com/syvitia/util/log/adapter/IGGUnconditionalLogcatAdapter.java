package com.syvitia.util.log.adapter;

import android.util.Log;

import com.syvitia.util.log.bean.IGGLogEntity;
import com.syvitia.util.log.format.IGGLogcatFormat;

/**
 * Writes every entry to logcat, whatever the debug mode.
 */
public class IGGUnconditionalLogcatAdapter implements IGGLogAdapter {
    private final IGGLogcatFormat format;

    public IGGUnconditionalLogcatAdapter(IGGLogcatFormat format) {
        this.format = format;
    }

    @Override
    public void log(IGGLogEntity logEntity) {
        // Unlike IGGLogcatAdapter, there is no debug check; the entry's tag and level are kept.
        Log.println(logEntity.getLevel(), logEntity.getTag(), format.format(logEntity));
    }
}
