package com.syvitia.util.log.filter;

import com.syvitia.util.log.bean.IGGLogEntity;

/**
 * Decides for an adapter whether an entry is written.
 */
public interface IGGLogFilter {
    /**
     * True writes the entry; false drops it for this adapter only.
     */
    boolean onValid(IGGLogEntity logEntity);
}
