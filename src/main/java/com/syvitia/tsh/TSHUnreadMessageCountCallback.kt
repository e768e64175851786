package com.syvitia.tsh

/**
 * The game's callback for the ticket panel's unread replies (setUnreadMessageCountCallback);
 * MessageStateManager calls it with the count the ticket server reports.
 */
interface TSHUnreadMessageCountCallback {
    /**
     * The count is passed on as the ticket server reports it; nothing here checks it.
     */
    fun onResult(count: Int)
}
