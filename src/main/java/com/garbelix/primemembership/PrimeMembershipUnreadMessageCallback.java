package com.garbelix.primemembership;

/**
 * The host's callback for the prime membership state: whether to show the entry and whether
 * there is a notice for the user.
 */
public interface PrimeMembershipUnreadMessageCallback {
    /**
     * Both flags arrive in one call.
     */
    void onResult(boolean showEntry, boolean notice);
}
