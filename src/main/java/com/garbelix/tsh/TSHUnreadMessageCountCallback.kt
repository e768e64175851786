package com.garbelix.tsh

/**
 * The host's callback for the ticket service's unread count (TSHybrid.setUnreadMessageCountCallback).
 * The ticket service of this SDK has no unread-count query, so it is only kept.
 */
interface TSHUnreadMessageCountCallback
