package com.syvitia.sdk.eventcollection.internal.trigger

import android.content.Context
import com.syvitia.sdk.eventcollection.internal.client.EventHubClient
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The triggers of one client; passes the client's start, saved records and id changes to each.
 */
class UploadingTrigger {
    /**
     * Copy-on-write lets a trigger be added while another thread walks the list; each walk sees
     * the list as it began.
     */
    private val triggers = CopyOnWriteArrayList<Trigger>()

    fun addTrigger(trigger: Trigger) {
        triggers.add(trigger)
    }

    fun start(context: Context, client: EventHubClient) {
        // Triggers start in the order they were added.
        triggers.forEach { it.start(context, client) }
    }

    fun onRecordSaved() {
        triggers.forEach { it.onRecordSaved() }
    }

    fun onIdChanged() {
        triggers.forEach { it.onIdChanged() }
    }
}
