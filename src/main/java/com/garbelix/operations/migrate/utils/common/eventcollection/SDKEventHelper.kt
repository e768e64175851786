/*
 * Gathers the event-logging entry points as static companion calls, taking an SDKEvent, a
 * JSONObject, a time interval or a GPCException with a tag.
 */
package com.garbelix.operations.migrate.utils.common.eventcollection

import com.garbelix.operations.migrate.error.GPCException
import org.json.JSONObject

class SDKEventHelper {
    companion object {
        const val TAG = "SDKEventHelper"

        @Synchronized
        fun sdkAPIFailedEvent(value: SDKEvent) {
            
        }


        @Synchronized
        fun logEvent(name: String, value: SDKEvent) {
            
        }

        @Synchronized
        fun logEvent(name: String, value: JSONObject) {
            
        }

        @Synchronized
        fun logGenerateOAIDTimeEvent(timeInterval: Long) {
            
        }

        @Synchronized
        fun logSSOTokenFailedEvent(exception: GPCException, tag: String) {
            
        }
    }
}
