package com.syvitia.sdk.eventcollection.internal.bean

import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance

/**
 * The limits of one event hub client, from the app config's metaData (EventCollectionConfig).
 * A null limit is no limit: maxRecordCount and maxCacheSize (bytes) of the records waiting on
 * the device, before they are submitted; sendInternal, the seconds between two submits;
 * eventLevel, the least importance an event must have; eventNameFilters, the event names that
 * are dropped.
 */
open class EventLimitConfig(val name: String) {
    var maxRecordCount: Int? = null
    var maxCacheSize: Long? = null
    var sendInternal: Long? = null
    var eventLevel: IGGEventImportance? = null
    var eventNameFilters: List<String>? = null

    override fun toString(): String {
        return "$name{maxRecordCount=$maxRecordCount, maxCacheSize=$maxCacheSize, sendInternal=$sendInternal, " +
                "eventLevel=$eventLevel, eventNameFilters=$eventNameFilters}"
    }

    companion object {
        /**
         * The limits in force for the current IGG id: the IGG id limits when the proxy's IGG id
         * is one of theirs, else the client's own.
         */
        fun select(
            proxy: IGGEventCollectionCompatProxy,
            limit: EventLimitConfig?,
            iggIdLimit: EventLimitWithIGGIDConfig?
        ): EventLimitConfig? {
            val iggId = proxy.getIGGId()
            // The IGG id limits win only when the proxy has an IGG id and that id is listed. A
            // null list or a null iggIdLimit falls back to limit, which may itself be null.
            return if (iggId != null && iggIdLimit?.IGGIDs?.contains(iggId) == true) iggIdLimit else limit
        }
    }
}
