package com.syvitia.sdk.eventcollection.internal.bean

/**
 * Limits that replace a client's own while the current IGG id is one of IGGIDs.
 */
class EventLimitWithIGGIDConfig(name: String) : EventLimitConfig(name) {
    /**
     * Null or empty means these limits never apply, since select finds no id in them.
     */
    var IGGIDs: List<String>? = null

    override fun toString(): String {
        return super.toString() + "IGGIDs=$IGGIDs"
    }
}
