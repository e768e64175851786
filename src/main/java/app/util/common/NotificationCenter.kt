/*
 * Keeps one listener per event name and passes posted string values to it synchronously, returning
 * the listener's Boolean answer.
 */
package app.util.common

import android.util.Log

object NotificationCenter {
    public const val notificationAction: String = "ACTION_TSH_NOTIFICATION"

    interface Listener {
        public fun onEvent(
            eventName: String,
            value: String?
        ): Boolean
    }

    /**
     * An insertion-ordered map; adding a listener under an existing event name replaces the
     * previous one rather than adding a second.
     */
    public val listeners: MutableMap<String, Listener> = LinkedHashMap<String, Listener>()
    public fun addListener(eventName: String, linstener: Listener) {
        listeners.put(eventName, linstener)
    }

    public fun removeListener(eventName: String) {
        if (listeners.containsKey(eventName)) {
            listeners.remove(eventName)
        }
    }

    /**
     * Returns false when no listener is registered for the event; every post is logged with its
     * outcome.
     */
    public fun post(eventName: String, value: String?): Boolean {
        var result:Boolean = false
        if (listeners.containsKey(eventName)) {
            val listener = listeners.get(eventName)
            if (listener != null) {
                result = listener.onEvent(eventName, value)
            }
        }
        Log.d(PermissionUtils.TAG, "post " + eventName + ",value:" + value + ", result:" + result)
        return result
    }
}
