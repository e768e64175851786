package com.syvitia.sdk.eventcollection.internal.filter

import com.syvitia.sdk.eventcollection.internal.bean.EventPackage

/**
 * Decides whether an event goes on to its stream.
 */
interface EventFilter {
    /**
     * True lets the event go on to its stream; false drops it.
     */
    fun accept(ep: EventPackage): Boolean
}
