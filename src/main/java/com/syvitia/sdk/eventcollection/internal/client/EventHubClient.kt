package com.syvitia.sdk.eventcollection.internal.client

import android.content.Context
import com.syvitia.sdk.eventcollection.internal.IStreamService
import com.syvitia.sdk.eventcollection.internal.bean.EventPackage
import com.syvitia.sdk.eventcollection.internal.filter.EventFilter
import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.syvitia.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.syvitia.sdk.eventcollection.utils.EventCollectionExcutor
import com.syvitia.util.LogUtils

/**
 * Takes events to one stream: an event its filters let through is packed with its context and
 * kept on the device; its triggers decide when the kept records are submitted, which happens on
 * the event collection's worker thread.
 */
abstract class EventHubClient(
    private val context: Context,
    private val streamService: IStreamService?,
    private val trigger: UploadingTrigger,
    private val filters: List<EventFilter>,
    private val contextProvider: EventPacketContextProvider,
    private val ip: String?,
    private val gameVersionName: String
) {
    fun send(ep: EventPackage) {
        // Every filter must accept the event. With no filters, every event goes through.
        if (filters.any { !it.accept(ep) }) {
            LogUtils.d(TAG, "filtered out: ${ep.event.name}")
            return
        }
        // The record is written before the trigger is told, so a trigger that uploads at once
        // already finds it kept.
        write(contextProvider.pack(ep, ip, gameVersionName))
        trigger.onRecordSaved()
    }

    protected open fun write(record: String) {
        streamService?.save(record)
    }

    fun upload() {
        // The submit is queued on the worker thread so the caller of send never waits on the
        // network. With no stream, the task does nothing.
        EventCollectionExcutor.instance().execute { streamService?.submit() }
    }

    /**
     * Starts the triggers and submits the records left from before.
     */
    fun onEventHubInit() {
        trigger.start(context, this)
        // Submits the records kept by earlier runs without waiting for a trigger.
        upload()
    }

    /**
     * The id values are unused. Any id change only notifies the trigger.
     */
    fun onGameIdChanged(original: String?, gameId: String) {
        trigger.onIdChanged()
    }

    fun onIGGIdChanged(original: String?, iggId: String) {
        trigger.onIdChanged()
    }

    /**
     * Drops the records not submitted yet.
     */
    fun purgeBuffer() {
        // Runs on the caller's thread, unlike upload.
        streamService?.purge()
    }

    companion object {
        private const val TAG = "EventHubClient"
    }
}
