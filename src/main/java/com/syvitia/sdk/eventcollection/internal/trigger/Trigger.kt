package com.syvitia.sdk.eventcollection.internal.trigger

import android.content.Context
import com.syvitia.sdk.eventcollection.internal.client.EventHubClient

/**
 * One reason for an event hub client to submit its records. It starts with the client
 * (onEventHubInit), hears of each record saved and of game id and IGG id changes (after which
 * the IGG id limits may be in force or no longer), and fires the client's upload.
 */
abstract class Trigger {
    /**
     * Null until start.
     */
    private var client: EventHubClient? = null

    open fun start(context: Context, client: EventHubClient) {
        this.client = client
    }

    open fun onRecordSaved() {
    }

    open fun onIdChanged() {
    }

    /**
     * Before start this does nothing, since client is still null.
     */
    protected fun fire() {
        client?.upload()
    }
}
