package com.syvitia.util.log.format;

import com.syvitia.util.log.bean.IGGLogEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * QA text of an entry: "time [tag] message".
 */
public class IGGQALogFormat {
    public String format(IGGLogEntity entity) {
        // The time is in the device time zone, with milliseconds. A null tag or message prints as
        // "null".
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(entity.getTimestamp()));
        return time + " [" + entity.getTag() + "] " + entity.getMessage();
    }
}
