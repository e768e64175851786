package com.garbelix.sdk.jarvis.utils.log.filter;

import com.garbelix.sdk.jarvis.utils.log.bean.JLogEntity;

/**
 * Decides for a log adapter whether an entry is written.
 */
public interface JLogFilter {
    /**
     * True writes the entry; false drops it for this adapter only.
     */
    boolean onValid(JLogEntity entity);
}
