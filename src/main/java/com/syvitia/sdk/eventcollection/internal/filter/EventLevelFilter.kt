package com.syvitia.sdk.eventcollection.internal.filter

import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitWithIGGIDConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventPackage

/**
 * Drops the events less important than the event level in force (none: every event goes on).
 */
class EventLevelFilter(
    private val proxy: IGGEventCollectionCompatProxy,
    private val limit: EventLimitConfig?,
    private val iggIdLimit: EventLimitWithIGGIDConfig?
) : EventFilter {
    override fun accept(ep: EventPackage): Boolean {
        // No limit in force, or one without an event level, lets every event pass.
        val level = EventLimitConfig.select(proxy, limit, iggIdLimit)?.eventLevel ?: return true
        // Compares declaration positions, so reordering the enum constants changes which events
        // pass.
        return ep.importance.ordinal >= level.ordinal
    }
}
