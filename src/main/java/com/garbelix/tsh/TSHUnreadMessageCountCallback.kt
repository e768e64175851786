package com.garbelix.tsh

/**
 * The host's callback for the ticket service's unread replies (TSHybrid.setUnreadMessageCountCallback);
 * TSHybridKotlin calls it on the main thread with the count the API gateway reports.
 */
interface TSHUnreadMessageCountCallback {
    /**
     * Called at most once per set call, and never when the request fails.
     */
    fun onResult(count: Int)
}
