package com.syvitia.sdk.eventcollection.internal.trigger

import android.content.ComponentCallbacks2
import android.content.Context
import android.content.res.Configuration
import com.syvitia.sdk.eventcollection.internal.client.EventHubClient

/**
 * Submits when the device tells the app that its screens went to the background or that memory
 * runs low, before the app may be stopped.
 */
class DeviceEventTrigger : Trigger() {
    override fun start(context: Context, client: EventHubClient) {
        super.start(context, client)
        // Registered on the application context, so the callbacks don't depend on any one
        // activity.
        context.applicationContext.registerComponentCallbacks(object : ComponentCallbacks2 {
            override fun onTrimMemory(level: Int) {
                // TRIM_MEMORY_UI_HIDDEN and every higher level submit; the lower levels sent while
                // the app still runs don't.
                if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                    fire()
                }
            }

            override fun onLowMemory() {
                fire()
            }

            // Required by the interface; configuration changes don't submit.
            override fun onConfigurationChanged(newConfig: Configuration) {
            }
        })
    }
}
