package com.syvitia.sdk.utils.common.eventcollection

import com.syvitia.sdk.error.IGGException
import com.syvitia.util.LogUtils

/**
 * Records SDK events. Until the event collection is in the build, an event is written to the
 * SDK log.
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
            LogUtils.w(TAG, "sso_token_failed source:$source code:${exception.readableUniqueCode} base:${exception.baseErrorCode}")
        }
    }
}
