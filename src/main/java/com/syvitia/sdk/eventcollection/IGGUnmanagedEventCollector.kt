/*
 * Sends named JSON events to the hub's game client, with importance and escalation chosen by the
 * caller; these default to BASIC and NONE. Unlike the managed collector, it needs no initialize
 * call and consults no predefined list. Sending runs on the caller's thread, and events are logged
 * and dropped when the hub has no game client.
 */
package com.syvitia.sdk.eventcollection

import com.syvitia.sdk.eventcollection.bean.IGGEvent
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import com.syvitia.sdk.eventcollection.internal.bean.EventPackage
import com.syvitia.sdk.eventcollection.internal.client.EventHubClient
import com.syvitia.sdk.utils.modules.ModulesManager
import com.syvitia.util.LogUtils

import org.json.JSONObject

/**
 * 包含事件采集和上传功能的类
 *
 */
class IGGUnmanagedEventCollector
/**
 * 包含事件采集和上传功能的类
 */
{
    fun push(name: String, value: JSONObject) {
        push(name, value, IGGEventImportance.BASIC, IGGEventEscalation.NONE)
    }

    fun push(name: String, value: JSONObject, importance: IGGEventImportance) {
        push(name, value, importance, IGGEventEscalation.NONE)
    }

    fun push(name: String, value: JSONObject, importance: IGGEventImportance, escalation: IGGEventEscalation) {
        val event = IGGEvent(name, value)
        val ep = EventPackage(event)
        ep.setImportance(importance)
        ep.setEscalation(escalation)
        // A local copy lets the null check smart-cast, as the getter asks the hub again on every
        // access.
        val client = client
        if (client == null) {
            LogUtils.w(TAG, "EventCollection has not inited")
            return
        }
        client.send(ep)
    }

    private val client: EventHubClient?
        private get() = ModulesManager.eventHub().gameClient

    companion object {
        const val TAG = "IGGUnmanagedEventCollector"
    }
}
