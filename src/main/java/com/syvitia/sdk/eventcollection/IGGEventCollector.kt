/*
 * Wraps named JSON values as event packages and sends them to the hub's game client once
 * initialize has run. Initialize stores an optional list of predefined events, and push looks the
 * event name up in that list to copy its importance onto the package. Calls to push before
 * initialize are logged and dropped. So are calls made while the hub has no game client.
 */
package com.syvitia.sdk.eventcollection

import com.syvitia.sdk.eventcollection.bean.IGGEvent
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGPredefinedEvent
import com.syvitia.sdk.eventcollection.internal.bean.EventPackage
import com.syvitia.sdk.eventcollection.internal.client.EventHubClient
import com.syvitia.sdk.utils.modules.ModulesManager
import com.syvitia.util.LogUtils

import org.json.JSONObject

/**
 * 包含事件采集和上传功能的类
 *
 */
open class IGGEventCollector
/**
 * 包含事件采集和上传功能的类
 */
{
    // Set by the first initialize call only, so later calls change nothing and the predefined list
    // cannot be replaced.
    private var hasInit = false
    private var predefinedEvents: List<IGGPredefinedEvent>? = null

    fun initialize(predefinedEvents: List<IGGPredefinedEvent>?) {
        if (!hasInit) {
            LogUtils.d(TAG, "IGGEventCollector initialize")
            this.predefinedEvents = predefinedEvents
            hasInit = true
        }
    }

    fun push(name: String, value: JSONObject) {
        push(name, value, IGGEventEscalation.NONE)
    }

    fun push(name: String, value: JSONObject, escalation: IGGEventEscalation) {
        if (!hasInit) {
            LogUtils.e(TAG, "Have IGGEventCollector initialized yet?")
            return
        }
        val event = IGGEvent(name, value)
        val ep = EventPackage(event)
        ep.setEscalation(escalation)
        if (predefinedEvents != null) {
            // the first predefined event with a matching name decides the importance
            for (e in predefinedEvents!!) {
                if (e.getName() == name) {
                    ep.setImportance(e.getImportance())
                    break
                }
            }
        }
        // Copied to a local because a property with a custom getter cannot be smart-cast after the
        // null check, and each access asks the hub again.
        val client = client
        if (client == null) {
            LogUtils.w(TAG, "EventCollection has not inited")
            return
        }
        client.send(ep)
    }

    private val client: EventHubClient?
        get() = ModulesManager.eventHub().gameClient

    companion object {
        const val TAG = "IGGEventCollector"
    }
}
