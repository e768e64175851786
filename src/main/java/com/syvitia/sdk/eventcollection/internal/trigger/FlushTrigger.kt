package com.syvitia.sdk.eventcollection.internal.trigger

/**
 * Submits after each record, so that none waits.
 */
class FlushTrigger : Trigger() {
    override fun onRecordSaved() {
        // Submits on every saved record, so this client never batches.
        fire()
    }
}
