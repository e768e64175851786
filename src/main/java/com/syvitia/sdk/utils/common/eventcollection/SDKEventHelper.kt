package com.syvitia.sdk.utils.common.eventcollection

import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.eventcollection.bean.IGGEvent
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import com.syvitia.sdk.eventcollection.internal.bean.EventPackage
import com.syvitia.sdk.utils.modules.ModulesManager
import com.syvitia.util.LogUtils
import org.json.JSONObject

/**
 * Records the SDK's own events: they go to the SDK stream of the event collection (EventHub's
 * internal client). Before the app config named the streams, an event is written to the SDK log.
 */
class SDKEventHelper {
    companion object {
        private const val TAG = "SDKEventHelper"

        /**
         * A web SSO token request failed and a cached token was used instead; [source] names the
         * caller (e.g. "IGGSDK_URL_BUNDLE").
         */
        @Synchronized
        fun logSSOTokenFailedEvent(exception: IGGException, source: String) {
            val value = JSONObject()
                .put("source", source)
                .put("code", exception.readableUniqueCode)
                .put("base", exception.baseErrorCode)
            // With no event hub or no internal client yet, the event is only logged at warning
            // level and is not kept for later.
            val client = ModulesManager.eventHub()?.internalClient
            if (client == null) {
                LogUtils.w(TAG, "sso_token_failed $value")
                return
            }
            val ep = EventPackage(IGGEvent("sso_token_failed", value))
            ep.setImportance(IGGEventImportance.IMPORTANT)
            client.send(ep)
        }
    }
}
