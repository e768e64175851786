/*
 * Passes an event on unless its name is among the event name filters of the limit config that
 * EventLimitConfig.select picks from the proxy and both limits, looked up again for each event.
 */
package com.syvitia.sdk.eventcollection.internal.filter

import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitWithIGGIDConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventPackage

/**
 * Drops the events whose name is one of the event name filters in force.
 */
class EventNameFilter(
    private val proxy: IGGEventCollectionCompatProxy,
    private val limit: EventLimitConfig?,
    private val iggIdLimit: EventLimitWithIGGIDConfig?
) : EventFilter {
    override fun accept(ep: EventPackage): Boolean {
        // No selected config, or one without name filters, drops nothing.
        val names = EventLimitConfig.select(proxy, limit, iggIdLimit)?.eventNameFilters ?: return true
        return !names.contains(ep.event.name)
    }
}
