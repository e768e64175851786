package app.util.common

/**
 * Subscribes a panel to the ticket events: one that listens for them gets the new replies that
 * BaseTSHybrid posts (NotificationCenter.notificationAction).
 */
object EventBus {
    fun register(subscriber: Any) {
        if (subscriber is NotificationCenter.Listener) {
            NotificationCenter.addListener(NotificationCenter.notificationAction, subscriber)
        }
    }
}
