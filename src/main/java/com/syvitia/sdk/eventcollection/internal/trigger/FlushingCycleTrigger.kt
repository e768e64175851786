/*
 * Fires the client's upload on a repeating timer on the main looper. start and each id change
 * cancel any pending run and post a new one after the selected config's interval. Each run fires
 * and then posts the next.
 */
package com.syvitia.sdk.eventcollection.internal.trigger

import android.content.Context
import android.os.Handler
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.internal.bean.EventHubClientType
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitWithIGGIDConfig
import com.syvitia.sdk.eventcollection.internal.client.EventHubClient

/**
 * Submits every send interval (seconds) in force, from the client's start on; an IGG id change
 * starts the cycle again with the interval then in force.
 */
class FlushingCycleTrigger(
    context: Context,
    type: EventHubClientType,
    private val proxy: IGGEventCollectionCompatProxy,
    private val limit: EventLimitConfig?,
    private val iggIdLimit: EventLimitWithIGGIDConfig?
) : Trigger() {
    private val handler = Handler(context.mainLooper)
    private val cycle = object : Runnable {
        override fun run() {
            fire()
            schedule()
        }
    }

    override fun start(context: Context, client: EventHubClient) {
        super.start(context, client)
        schedule()
    }

    override fun onIdChanged() {
        schedule()
    }

    private fun schedule() {
        // Removing the pending run first keeps at most one queued, so an id change replaces the
        // cycle instead of adding a second.
        handler.removeCallbacks(cycle)
        val seconds = EventLimitConfig.select(proxy, limit, iggIdLimit)?.sendInternal ?: return
        // A missing config or interval, or one of zero or less, stops the cycle; for example, 30
        // posts the next run in 30000 ms.
        if (seconds > 0) {
            handler.postDelayed(cycle, seconds * 1000)
        }
    }
}
