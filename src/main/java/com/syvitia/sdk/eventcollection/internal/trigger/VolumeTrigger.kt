/*
 * After each saved record, counts the files under cachePath (leaving out .tmp files) and their
 * total bytes. It fires an upload once either total reaches its limit in the selected config.
 */
package com.syvitia.sdk.eventcollection.internal.trigger

import android.content.Context
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.internal.bean.EventHubClientType
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitWithIGGIDConfig
import com.syvitia.util.LogUtils
import java.io.File

/**
 * Submits once the records waiting in cachePath reach the max record count or the max cache size
 * (bytes) in force.
 */
class VolumeTrigger(
    context: Context,
    private val type: EventHubClientType,
    private val cachePath: String,
    private val proxy: IGGEventCollectionCompatProxy,
    private val limit: EventLimitConfig?,
    private val iggIdLimit: EventLimitWithIGGIDConfig?
) : Trigger() {
    override fun onRecordSaved() {
        val current = EventLimitConfig.select(proxy, limit, iggIdLimit) ?: return
        // walk goes into subdirectories too, so files there are counted as well.
        val records = File(cachePath).walk().filter { it.isFile && !it.name.endsWith(".tmp") }.toList()
        val size = records.sumOf { it.length() }
        val maxRecordCount = current.maxRecordCount
        val maxCacheSize = current.maxCacheSize
        // Each limit applies only when it is set; for example, a max of 100 records with 100 files
        // waiting fires even when the bytes are under max cache size.
        if ((maxRecordCount != null && records.size >= maxRecordCount) || (maxCacheSize != null && size >= maxCacheSize)) {
            LogUtils.d(TAG, "$type: ${records.size} records, $size bytes waiting")
            fire()
        }
    }

    companion object {
        private const val TAG = "VolumeTrigger"
    }
}
