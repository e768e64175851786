package com.syvitia.sdk.eventcollection.internal.client

import android.content.Context
import com.syvitia.sdk.eventcollection.internal.IStreamService
import com.syvitia.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.syvitia.sdk.eventcollection.internal.filter.EventFilter
import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.syvitia.sdk.eventcollection.internal.trigger.UploadingTrigger

/**
 * The client of the SDK's own events, to the SDK stream.
 */
class SDKEventHubClient(
    context: Context,
    val mode: EventCollectionConfig.Mode,
    streamService: IStreamService,
    trigger: UploadingTrigger,
    filters: List<EventFilter>,
    contextProvider: EventPacketContextProvider,
    ip: String?,
    gameVersionName: String
) : EventHubClient(context, streamService, trigger, filters, contextProvider, ip, gameVersionName)
