/*
 * Turns log messages into events named by LOG_EVENT_NAME, whose JSON body holds the message under
 * the key "message". Each level method builds the package, sets a fixed pair of importance and
 * escalation, then hands it to send. Send reads the hub's game client on the calling thread and
 * posts delivery to the executor from EventCollectionExcutor. Unlike the event collector, no
 * initialization is needed, and delivery is asynchronous.
 */
package com.syvitia.sdk.eventcollection

import com.syvitia.sdk.eventcollection.bean.IGGEvent
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import com.syvitia.sdk.eventcollection.internal.bean.EventPackage
import com.syvitia.sdk.eventcollection.internal.client.EventHubClient
import com.syvitia.sdk.eventcollection.utils.EventCollectionExcutor
import com.syvitia.sdk.utils.modules.ModulesManager
import com.syvitia.util.LogUtils

import org.json.JSONException
import org.json.JSONObject

/**
 * 包含日志采集和上传功能的类
 *
 */
open class IGGLogCollector
/**
 * 包含日志采集和上传功能的类
 */() {
    /**
     * 采集调试性日志信息
     *
     * @param message 调试信息
     */
    @Throws(JSONException::class)
    fun debug(message: String?) {
        val ep = createEventPackage(message)
        ep.setImportance(IGGEventImportance.BASIC)
        ep.setEscalation(IGGEventEscalation.LEVEL_1)
        send(ep)
    }

    /**
     * 采集通知性日志信息
     *
     * @param message 调试信息
     */
    @Throws(JSONException::class)
    fun info(message: String?) {
        val ep = createEventPackage(message)
        ep.setImportance(IGGEventImportance.BASIC)
        ep.setEscalation(IGGEventEscalation.LEVEL_2)
        send(ep)
    }

    /**
     * 采集警告性日志信息
     *
     * @param message 调试信息
     */
    @Throws(JSONException::class)
    fun warn(message: String?) {
        val ep = createEventPackage(message)
        ep.setImportance(IGGEventImportance.IMPORTANT)
        ep.setEscalation(IGGEventEscalation.NONE)
        send(ep)
    }

    /**
     * 采集可处理的错误性日志信息
     *
     * @param message 调试信息
     */
    @Throws(JSONException::class)
    fun error(message: String?) {
        val ep = createEventPackage(message)
        ep.setImportance(IGGEventImportance.IMPORTANT)
        ep.setEscalation(IGGEventEscalation.LEVEL_1)
        send(ep)
    }

    /**
     * 采集致命性错误日志信息
     *
     * @param message 调试信息
     */
    @Throws(JSONException::class)
    fun fatal(message: String?) {
        // Fatal is the only level using CRUCIAL importance, and like warn it leaves escalation at
        // NONE.
        val ep = createEventPackage(message)
        ep.setImportance(IGGEventImportance.CRUCIAL)
        ep.setEscalation(IGGEventEscalation.NONE)
        send(ep)
    }

    private fun send(ep: EventPackage) {
        // The client is captured before queuing, so a client that appears later is not used by
        // this task, and a null one is only logged inside the task.
        val client = client
        EventCollectionExcutor.instance().execute(Runnable {
            if (client == null) {
                // Logs under the event collector's tag rather than this class's TAG.
                LogUtils.w(IGGEventCollector.TAG, "EventCollection has not inited")
            } else client.send(ep)
        })
    }

    @Throws(JSONException::class)
    private fun createEventPackage(message: String?): EventPackage {
        val jo = JSONObject()
        // With a null message the body stays empty, since org.json put with a null value stores no
        // key.
        jo.put("message", message)
        val event = IGGEvent(LOG_EVENT_NAME, jo)
        return EventPackage(event)
    }

    private val client: EventHubClient?
        get() = ModulesManager.eventHub().gameClient

    companion object {
        const val TAG = "IGGLogCollector"
        const val LOG_EVENT_NAME = "._log"
    }
}
