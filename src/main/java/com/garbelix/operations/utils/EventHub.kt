package com.garbelix.operations.utils

/**
 * Routes named events to at most one listener per name through a process-wide map in the companion
 * object. register stores the listener under its event name and replaces any earlier one.
 * postEvent calls that listener synchronously on the caller's thread and returns what it reports.
 */
class EventHub {
    interface OnEventListener {
        /**
         * 接受通知
         * @param eventName 事件名
         * @param eventValue 事件值
         * @return true:外部已处理该消息，false:外部未处理该消息
         */
        fun onReceive(eventName: String, eventValue: String?): Boolean
    }
    companion object{
        const val TAG = "EventHub"

        const val ACTION_MODULE_PRE_CLOSE = "ACTION_MODULE_PRE_CLOSE"
        const val ACTION_PANEL_CLOSE = "ACTION_PANEL_CLOSE"
        const val ACTION_PANEL_CLOSED = "ACTION_PANEL_CLOSED"
        const val ACTION_TSH_NOTIFICATION = "ACTION_TSH_NOTIFICATION"

        val linsteners = mutableMapOf<String, OnEventListener>()

        fun register(eventName: String, linstener: OnEventListener) {
            linsteners.put(eventName, linstener)
        }

        fun unRegister(eventName: String) {
            if (linsteners.containsKey(eventName)) {
                linsteners.remove(eventName)
            }
        }

        /**
         * Returns false when no listener is registered for the name or when the listener throws;
         * the exception is logged, not rethrown.
         */
        fun postEvent(eventName: String, eventValue: String?): Boolean {
            var result = false
            if (linsteners.containsKey(eventName) && linsteners[eventName] != null) {
                try {
                    result = linsteners[eventName]!!.onReceive(eventName, eventValue)
                }catch (e: Exception) {
                    LogUtils.e(TAG,"post $eventName,value:$eventValue error",e)
                }
            }
            LogUtils.d(TAG, "post $eventName,value:$eventValue, result:$result")
            return result
        }
    }

}
