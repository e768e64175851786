package com.syvitia.sdk.eventcollection.internal.bean

import com.syvitia.sdk.bean.AWSKinesisStreamConfig
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import org.json.JSONArray
import org.json.JSONObject

/**
 * The limits in the app config's metaData "event_collection" object (see AWSKinesisStreamConfig):
 * "game" and "sdk" for the two clients, "igg_id" with its "igg_ids" for the IGG ids it replaces
 * them for. Each holds "max_record_count", "max_cache_size" (bytes), "send_interval" (seconds),
 * "event_level" (an IGGEventImportance name) and "event_name_filters" (names), all optional.
 */
class EventCollectionConfig private constructor(
    private val game: JSONObject,
    private val sdk: JSONObject,
    private val currentIGGID: JSONObject
) {
    enum class Mode {
        Normal
    }

    /**
     * Normal is the only mode, so every config has it.
     */
    val mode = Mode.Normal

    fun getGameMaxRecordCount(): Int? = count(game)
    fun getGameMaxCacheSize(): Long? = number(game, "max_cache_size")
    fun getGameSendInternal(): Long? = number(game, "send_interval")
    fun getGameEventLevel(): IGGEventImportance? = level(game)
    fun getGameEventNameFilters(): List<String>? = names(game, "event_name_filters")

    fun getSDKMaxRecordCount(): Int? = count(sdk)
    fun getSDKMaxCacheSize(): Long? = number(sdk, "max_cache_size")
    fun getSDKSendInternal(): Long? = number(sdk, "send_interval")
    fun getSDKEventLevel(): IGGEventImportance? = level(sdk)
    fun getSDKEventNameFilters(): List<String>? = names(sdk, "event_name_filters")

    fun getCurrentIGGIDMaxRecordCount(): Int? = count(currentIGGID)
    fun getCurrentIGGIDMaxCacheSize(): Long? = number(currentIGGID, "max_cache_size")
    fun getCurrentIGGIDSendInternal(): Long? = number(currentIGGID, "send_interval")
    fun getCurrentIGGIDEventLevel(): IGGEventImportance? = level(currentIGGID)
    fun getCurrentIGGIDEventNameFilters(): List<String>? = names(currentIGGID, "event_name_filters")
    fun getCurrentIGGIDs(): List<String>? = names(currentIGGID, "igg_ids")

    /**
     * A value beyond the Int range wraps in toInt. For example, 4294967297 becomes 1.
     */
    private fun count(limits: JSONObject): Int? = number(limits, "max_record_count")?.toInt()

    /**
     * has() alone decides presence. A present key that is not a number still gives a limit:
     * optLong returns 0, so "abc" gives 0.
     */
    private fun number(limits: JSONObject, key: String): Long? =
        if (limits.has(key)) limits.optLong(key) else null

    private fun level(limits: JSONObject): IGGEventImportance? {
        // A missing, unknown or lower-case name gives null. Names must match the enum exactly, for
        // example "IMPORTANT".
        val name = limits.optString("event_level")
        return IGGEventImportance.values().firstOrNull { it.name == name }
    }

    private fun names(limits: JSONObject, key: String): List<String>? {
        // A missing array gives null, meaning no names. An empty array gives an empty list.
        val array: JSONArray = limits.optJSONArray(key) ?: return null
        return (0 until array.length()).map { array.optString(it) }
    }

    companion object {
        /**
         * The limits of metaData when the collection is on for the game version, else null.
         */
        @JvmStatic
        fun create(metaData: String?, gameVersionName: String): EventCollectionConfig? {
            metaData ?: return null
            // Uses the same version check as AWSKinesisStreamConfig, so no limits exist where the
            // collection is off.
            val settings = AWSKinesisStreamConfig.eventCollection(metaData, gameVersionName) ?: return null
            // A missing section becomes an empty object, so every limit in it reads as null.
            return EventCollectionConfig(
                settings.optJSONObject("game") ?: JSONObject(),
                settings.optJSONObject("sdk") ?: JSONObject(),
                settings.optJSONObject("igg_id") ?: JSONObject()
            )
        }
    }
}
