package com.syvitia.util.log.adapter;

import com.syvitia.util.log.bean.IGGLogEntity;

/**
 * One output of LogUtils; each adapter decides itself whether and where an entry is written.
 */
public interface IGGLogAdapter {
    /**
     * Called with each entry; an adapter that skips an entry simply returns.
     */
    void log(IGGLogEntity logEntity);
}
