/*
 * Gives one entry point to event collection: it builds one event collector, one unmanaged event
 * collector and one log collector when created, and returns those same instances on every getter
 * call. The proxy and purge calls go straight to the hub returned by ModulesManager, so they act
 * on hub state rather than on this object.
 */
package com.syvitia.sdk.eventcollection

import com.syvitia.sdk.utils.modules.ModulesManager

/**
 * DS模块公共入口
 *
 */
class IGGEventCollection
/**
 * DS模块公共入口
 */
 {
    private val eventCollector: IGGEventCollector
    private val unmanagedEventCollector: IGGUnmanagedEventCollector
    private val logCollector: IGGLogCollector

    init {
        eventCollector = IGGEventCollector()
        unmanagedEventCollector = IGGUnmanagedEventCollector()
        logCollector = IGGLogCollector()
    }

    // Installs the proxy on the hub from ModulesManager, not on this object, so it applies to
    // whatever else reaches that hub.
    fun setCompatProxy(proxy: IGGEventCollectionCompatProxy) {
        ModulesManager.eventHub().setProxy(proxy)
    }

    /**
     * 获取事件采集器
     *
     * @return 事件采集器
     */
    fun eventCollector(): IGGEventCollector {
        return eventCollector
    }

    /**
     * 获取非托管事件采集器
     *
     * @return 事件采集器
     */
    fun unmanagedEventCollector(): IGGUnmanagedEventCollector {
        return unmanagedEventCollector
    }

    /**
     * 获取日志采集器，可采集一些自定义的程序日志信息
     *
     * @return 日志采集器
     */
    fun logCollector(): IGGLogCollector {
        return logCollector
    }

    /**
     * 清空事件中心的缓冲区
     */
    fun purgeBuffer() {
        ModulesManager.eventHub().purgeBuffer()
    }

    companion object {
        const val TAG = "IGGEventCollection"
        const val VERSION = "v1"
    }
}
