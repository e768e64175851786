package com.syvitia.sdk.eventcollection.internal.trigger

import android.content.Context
import com.syvitia.sdk.eventcollection.internal.client.EventHubClient

/**
 * Submits when the client starts (the records left from before) and when the game id or the
 * IGG id changes (the records packed with the old ones).
 */
class FlushTrigger : Trigger() {
    override fun start(context: Context, client: EventHubClient) {
        super.start(context, client)
        fire()
    }

    override fun onIdChanged() {
        fire()
    }
}
