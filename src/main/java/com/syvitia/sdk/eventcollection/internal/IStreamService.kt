package com.syvitia.sdk.eventcollection.internal

/**
 * A stream that event records go to: save keeps a record on the device, submit sends the kept
 * records (on the caller's thread), purge drops them.
 */
interface IStreamService {
    fun save(record: String)

    /**
     * Blocks the calling thread. EventHubClient runs it on the worker thread.
     */
    fun submit()

    fun purge()
}
