package com.syvitia.sdk.eventcollection.internal.packet

import android.os.Build
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.internal.bean.EventPackage
import com.syvitia.sdk.utils.modules.ServerTimeModule
import com.syvitia.util.VersionUtil
import org.json.JSONObject

/**
 * Packs an event into the record a stream takes: the event's name, value, importance and
 * escalation, the time (ms; the server's once the SDK synchronized it, else the device's), and
 * its context: game id and IGG id from the proxy, the client's IP, the game and SDK versions,
 * the OS and the device model.
 */
class EventPacketContextProvider(private val proxy: IGGEventCollectionCompatProxy) {
    fun pack(ep: EventPackage, ip: String?, gameVersionName: String): String {
        val time = ServerTimeModule.sharedInstance()
        // JSONObject.put with a null value removes the key, so a null ip leaves no "ip" field in
        // the context.
        val context = JSONObject()
            .put("game_id", proxy.getGameId())
            .put("igg_id", proxy.getIGGId())
            .put("ip", ip)
            .put("game_version", gameVersionName)
            .put("sdk_version", VersionUtil.getIGGSDKVersion())
            .put("os", "android " + Build.VERSION.RELEASE)
            .put("device", Build.MODEL)
        // The timestamp is the server's only once it was synchronized, so one client's records may
        // mix server and device clocks.
        return JSONObject()
            .put("name", ep.event.name)
            .put("value", ep.event.value)
            .put("importance", ep.importance.name)
            .put("escalation", ep.escalation.name)
            .put("timestamp", if (time.isSynchronizedServerTime) time.severTimestamp else System.currentTimeMillis())
            .put("context", context)
            .toString()
    }
}
