package com.syvitia.sdk.eventcollection.internal.client

import android.content.Context
import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.syvitia.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.syvitia.util.LogUtils

/**
 * The client the event hub has before the app config names the streams: no stream and no
 * filters; it writes the records it is sent to the SDK log.
 */
class DefaultEventHubClient(
    context: Context,
    trigger: UploadingTrigger,
    contextProvider: EventPacketContextProvider,
    ip: String?,
    gameVersionName: String
) : EventHubClient(context, null, trigger, emptyList(), contextProvider, ip, gameVersionName) {
    /**
     * Logs the record instead of saving it. With no stream and no filters, every event is
     * accepted, and upload and purgeBuffer do nothing.
     */
    override fun write(record: String) {
        LogUtils.i(TAG, record)
    }

    companion object {
        private const val TAG = "DefaultEventHubClient"
    }
}
