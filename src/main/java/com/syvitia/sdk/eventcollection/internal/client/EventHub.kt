/*
 * Builds and manages event-upload clients from an app config kept in local storage. At pre-init it
 * opens storage, restores the last stored IGG id, and starts a default client that has only a
 * flush trigger. When the primary app config notification arrives, the config's metadata is stored
 * and the client IP is recorded. initialize then reads that metadata back to build Kinesis stream
 * services, limit configs, and a game client and an SDK client, each with its own cache directory,
 * triggers and filters. Game id and IGG id changes are forwarded to both clients, and mode and
 * limits must be set before the clients are built because they are read at construction.
 */
package com.syvitia.sdk.eventcollection.internal.client

import android.content.Context
import android.text.TextUtils
import com.syvitia.sdk.bean.AWSKinesisStreamConfig
import com.syvitia.sdk.bean.IGGPrimaryAppConfig
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.internal.AWSGameKinesisStream
import com.syvitia.sdk.eventcollection.internal.AWSSDKKinesisStream
import com.syvitia.sdk.eventcollection.internal.IGGEventCollectionDefaultCompatProxy
import com.syvitia.sdk.eventcollection.internal.IStreamService
import com.syvitia.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventHubClientType
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitWithIGGIDConfig
import com.syvitia.sdk.eventcollection.internal.filter.EventLevelFilter
import com.syvitia.sdk.eventcollection.internal.filter.EventNameFilter
import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.syvitia.sdk.eventcollection.internal.trigger.DeviceEventTrigger
import com.syvitia.sdk.eventcollection.internal.trigger.FlushTrigger
import com.syvitia.sdk.eventcollection.internal.trigger.FlushingCycleTrigger
import com.syvitia.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.syvitia.sdk.eventcollection.internal.trigger.VolumeTrigger
import com.syvitia.sdk.notification.IGGNotification
import com.syvitia.sdk.notification.IGGNotificationCenter
import com.syvitia.sdk.notification.bean.LoadedPrimaryAppConfigEvent
import com.syvitia.sdk.utils.modules.Module
import com.syvitia.sdk.utils.modules.ModulesManager
import com.syvitia.util.DeviceUtil
import com.syvitia.util.LocalStorage
import com.syvitia.util.LogUtils

class EventHub : IGGNotificationCenter.Observer, Module
{
    companion object {
        private const val TAG = "EventHub"
        private const val KEY_CONFIG = "config"
        private const val KEY_IGG_ID = "igg_id"
    }

    // Set only when onPreInit gets a non-null context; createEventHubClient reads it, but it is
    // reached only when localStorage exists, because otherwise data is null and initialize stops
    // early.
    private lateinit var context: Context
    // Replaced by a new client on each initialize; callers holding an older reference keep the old
    // client.
    var gameClient: EventHubClient? = null
        private set
    private var defaultClient: DefaultEventHubClient? = null
    var internalClient: EventHubClient? = null
        private set

    // Client IP from the primary app config; null until the first notification, and handed to
    // clients only when they are created.
    private var ip: String? = null

    // Null until the first game id change, so the first id is recorded without notifying clients.
    private var gameId: String? = null
    // Restored from storage in onPreInit so that an id change after a restart is still reported
    // with the previous value.
    private var IGGId: String? = null
    private var gameVersionName = ""
    private var mode = EventCollectionConfig.Mode.Normal

    private var localStorage: LocalStorage? = null

    // Read by createEventHubClient when clients are built; setEventCollectionConfig replaces these
    // with new objects, so clients built earlier keep the instances they were given.
    var gameEventLimitConfig: EventLimitConfig? = null
    var sdkEventLimitConfig: EventLimitConfig? = null
    var iggIdEventLimitConfig: EventLimitWithIGGIDConfig? = null

    // Clears mode, limits and client references, but not ip, the ids or storage; initialize calls
    // it only when stored metadata is non-empty, so with empty metadata the previous limits carry
    // into the new clients.
    fun reset() {
        mode = EventCollectionConfig.Mode.Normal

        gameEventLimitConfig = null
        sdkEventLimitConfig = null
        iggIdEventLimitConfig = null

        gameClient = null
        internalClient = null
        defaultClient = null
    }

    // Captured by each trigger, filter and context provider when they are created, so setProxy
    // must run before onPreInit to reach the default client, and before initialize to reach the
    // game and SDK clients.
    private var proxy: IGGEventCollectionCompatProxy = IGGEventCollectionDefaultCompatProxy()

    fun setProxy(proxy: IGGEventCollectionCompatProxy) {
        this.proxy = proxy
    }

    fun getDefaultClient(): EventHubClient? = defaultClient

    override fun onPreInit(context: Context?) {
        LogUtils.i(TAG, "onCreate")

        // The observer is registered even when context is null.
        ModulesManager.notificationCenter().addObserver("primary_app_config_notification", this)

        // With a null context nothing else is set up: localStorage stays null, so data and
        // generateConfig return null and initialize exits early.
        if (context != null) {
            this.context = context

            localStorage = LocalStorage(context, "event_collection.profile")

            IGGId = localStorage?.readString(KEY_IGG_ID)
            gameVersionName = DeviceUtil.getAppVersionName(context)

            val defaultTrigger = UploadingTrigger()
            defaultTrigger.addTrigger(FlushTrigger())

            // IP is empty here because it comes from the app config, which has not arrived yet.
            defaultClient = DefaultEventHubClient(
                context,
                trigger = defaultTrigger,
                contextProvider = EventPacketContextProvider(proxy),
                ip = "",
                gameVersionName = gameVersionName
            )

            defaultClient?.onEventHubInit()
        }
    }

    override fun onAsyncInit() {

    }

    override fun onInitFinish() {

    }

    override fun onDestroy() {
        ModulesManager.notificationCenter().removeObserver("primary_app_config_notification", this)
    }

    override fun onNotification(notification: IGGNotification?) {
        LogUtils.i(TAG, "onNotification")
        if (notification != null) {
            // The cast throws ClassCastException if the object is of another type; a null
            // notification is ignored.
            val config = (notification.`object` as LoadedPrimaryAppConfigEvent).primaryAppConfig
            processAppConfig(config)
        }
    }

    // Order matters: the metadata is written first because initialize reads it back through data,
    // and ip is set first because it is read when the clients are built.
    private fun processAppConfig(primaryConfig: IGGPrimaryAppConfig) {
        val meta = primaryConfig.metaData
        writeData(meta)

        ip = primaryConfig.clientIP

        initialize()
    }

    @Synchronized
    fun initialize() {
        LogUtils.i(TAG, "initialize")

        val config = generateConfig()

        if (config == null) {
            LogUtils.e(TAG, "AWSKinesisStreamConfig is null, " + "Appconfig loaded?")
            return
        }

        val gameService = AWSGameKinesisStream(config.generateGameStreamConfig())
        val sdkService = AWSSDKKinesisStream(config.generateSdkStreamConfig())

        //通过appconfig中metaData 配置eventcollection
        val metaData = this.data
        // reset runs before the new limits are set so values from an earlier config do not
        // survive; if EventCollectionConfig.create yields null, setEventCollectionConfig returns
        // at once and the clients are built with null limits and Normal mode.
        if (!TextUtils.isEmpty(metaData)) {
            reset()
            setEventCollectionConfig(EventCollectionConfig.create(metaData, gameVersionName))
        }

        // Must follow setEventCollectionConfig, because createEventHubClient reads mode and the
        // limit configs at construction.
        gameClient(gameService)
        internalClient(sdkService)

        // flush on start
        LogUtils.d(TAG, "EventHub flush at initialization.")
        gameClient?.onEventHubInit()
        internalClient?.onEventHubInit()
    }

    @Synchronized
    fun generateConfig(): AWSKinesisStreamConfig? {
        // no stored config yet means the app config has not been loaded
        val data = this.data
            ?: return null

        // Returns null both when nothing is stored and when the stored data fails verification
        // against the current app version name; initialize treats both the same way and builds no
        // clients.
        return if (AWSKinesisStreamConfig.verifyEventCollection(data, gameVersionName)) {
            AWSKinesisStreamConfig.create(data)
        } else null
    }

    @Synchronized
    fun gameClient(streamService: IStreamService): EventHubClient? {
        // With a cacheRootDir of /cache the recorder path is
        // /cache/EventCollection/game/KinesisRecorder, separate from the SDK path so the two
        // clients do not share files.
        gameClient = createEventHubClient(
            streamService,
            EventHubClientType.GAME,
            ModulesManager.pathModule().cacheRootDir + "/EventCollection/game/KinesisRecorder",
            gameEventLimitConfig
        )
        return gameClient
    }

    @Synchronized
    fun internalClient(streamService: IStreamService): EventHubClient? {
        internalClient = createEventHubClient(
            streamService,
            EventHubClientType.SDK,
            ModulesManager.pathModule().cacheRootDir + "/EventCollection/sdk/KinesisRecorder",
            sdkEventLimitConfig
        )
        return internalClient
    }

    // --------- properties and listeners
    override fun onGameIdChange(original: String?, gameId: String?) {
        LogUtils.i(TAG, "onGameIdChanged:$gameId, current gameId:${this.gameId}")
        // The first non-null id is only recorded; a change to null is stored without notifying
        // clients, so the next non-null id is again treated as the first.
        if (this.gameId != null && gameId != this.gameId) {
            gameId?.also {
                gameClient?.onGameIdChanged(this.gameId, it)
                internalClient?.onGameIdChanged(this.gameId, it)
            }
        }
        this.gameId = gameId
    }

    override fun onIGGIdChange(original: String?, iggId: String?) {
        LogUtils.i(TAG, "onIGGIdChanged:$iggId, current iggid:$IGGId")

        // Unlike game id, a change from a null IGG id to a non-null one is forwarded with null as
        // the old value; a change to null is stored but not forwarded.
        if (iggId != IGGId) {
            iggId?.also {
                gameClient?.onIGGIdChanged(IGGId, it)
                internalClient?.onIGGIdChanged(IGGId, it)
            }

            // Persisted so onPreInit can restore it on the next start.
            localStorage?.writeString(KEY_IGG_ID, iggId)
        }
        IGGId = iggId
    }

    private fun createEventHubClient(
        streamService: IStreamService,
        type: EventHubClientType,
        cachePath: String,
        limitConfig: EventLimitConfig?
    ): EventHubClient {
         // set up trigger
        val uploadingTrigger = UploadingTrigger()

        // limit triggers
        val deviceEventTrigger =
            DeviceEventTrigger()
        uploadingTrigger.addTrigger(deviceEventTrigger)
        val volumeTrigger = VolumeTrigger(context, type, cachePath, proxy, limitConfig, iggIdEventLimitConfig)
        uploadingTrigger.addTrigger(volumeTrigger)
        val flushingCycleTrigger = FlushingCycleTrigger(context, type, proxy, limitConfig, iggIdEventLimitConfig)
        uploadingTrigger.addTrigger(flushingCycleTrigger)

        //set up filters
        return if (EventHubClientType.GAME == type) {
            val eventLevelFilter =
                EventLevelFilter(proxy, limitConfig, iggIdEventLimitConfig)
            val eventNameFilter =
                EventNameFilter(proxy, limitConfig, iggIdEventLimitConfig)
            GameEventHubClient(
                context,
                mode,
                streamService,
                uploadingTrigger,
                arrayListOf(eventLevelFilter, eventNameFilter),
                EventPacketContextProvider(proxy),
                ip,
                gameVersionName
            )
        } else {
            val eventLevelFilter =
                EventLevelFilter(proxy, limitConfig, iggIdEventLimitConfig)
            val eventNameFilter =
                EventNameFilter(proxy, limitConfig, iggIdEventLimitConfig)
            SDKEventHubClient(
                context,
                mode,
                streamService,
                uploadingTrigger,
                arrayListOf(eventLevelFilter, eventNameFilter),
                EventPacketContextProvider(proxy),
                ip,
                gameVersionName
            )
        }
    }

    protected fun setEventCollectionConfig(eventCollectionConfig: EventCollectionConfig?) {
        if (eventCollectionConfig == null) {
            return
        }

        mode = eventCollectionConfig.mode
        //eventName limit config
        sdkEventLimitConfig =
            EventLimitConfig("sdk")
        sdkEventLimitConfig!!.maxRecordCount =
            eventCollectionConfig.getSDKMaxRecordCount()
        sdkEventLimitConfig!!.maxCacheSize =
            eventCollectionConfig.getSDKMaxCacheSize()
        sdkEventLimitConfig!!.sendInternal =
            eventCollectionConfig.getSDKSendInternal()
        sdkEventLimitConfig!!.eventLevel =
            eventCollectionConfig.getSDKEventLevel()
        sdkEventLimitConfig!!.eventNameFilters =
            eventCollectionConfig.getSDKEventNameFilters()

        gameEventLimitConfig =
            EventLimitConfig("game")
        gameEventLimitConfig!!.maxRecordCount =
            eventCollectionConfig.getGameMaxRecordCount()
        gameEventLimitConfig!!.maxCacheSize =
            eventCollectionConfig.getGameMaxCacheSize()
        gameEventLimitConfig!!.sendInternal =
            eventCollectionConfig.getGameSendInternal()
        gameEventLimitConfig!!.eventLevel =
            eventCollectionConfig.getGameEventLevel()
        gameEventLimitConfig!!.eventNameFilters =
            eventCollectionConfig.getGameEventNameFilters()

        //IGG id limit config
        iggIdEventLimitConfig =
            EventLimitWithIGGIDConfig("IGGID")
        iggIdEventLimitConfig!!.maxRecordCount =
            eventCollectionConfig.getCurrentIGGIDMaxRecordCount()
        iggIdEventLimitConfig!!.maxCacheSize =
            eventCollectionConfig.getCurrentIGGIDMaxCacheSize()
        iggIdEventLimitConfig!!.sendInternal =
            eventCollectionConfig.getCurrentIGGIDSendInternal()
        iggIdEventLimitConfig!!.eventLevel =
            eventCollectionConfig.getCurrentIGGIDEventLevel()
        iggIdEventLimitConfig!!.eventNameFilters =
            eventCollectionConfig.getCurrentIGGIDEventNameFilters()
        iggIdEventLimitConfig!!.IGGIDs = eventCollectionConfig.getCurrentIGGIDs()

        LogUtils.i(TAG, "ip:$ip")
        LogUtils.i(TAG, "mode:$mode")
        LogUtils.i(TAG, "limit:$sdkEventLimitConfig")
        LogUtils.i(TAG, "limit:$gameEventLimitConfig")
        LogUtils.i(TAG, "limit:$iggIdEventLimitConfig")
    }

    private fun writeData(metaData: String?) {
        // Null metadata leaves the previously stored config in place, so initialize reuses the
        // last loaded config.
        if (metaData != null) {
            localStorage?.writeString(KEY_CONFIG, metaData)
        }
    }

    // Read from storage on every access rather than cached; null when storage was never created.
    val data: String?
        get() = localStorage?.readString(KEY_CONFIG)

    // Only the game and SDK clients are purged; the default client is left as it is.
    fun purgeBuffer() {
        gameClient?.purgeBuffer()
        internalClient?.purgeBuffer()
    }
}
