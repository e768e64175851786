package com.garbelix.primemembership.helper;

import org.json.JSONObject;

/**
 * The user's prime membership state from the prime service's user index, e.g.
 * {"show_entry": 1, "notice": {"status": 1}}.
 */
public class PrimeMembershipUserProfiles {
    private int showEntry;
    private Notice notice;

    /**
     * Missing fields fall back to 0: {"show_entry": 1} gives showEntry 1 and a null notice. optInt
     * also reads numeric strings, so "1" gives 1. notice stays null when "notice" is absent or not
     * an object.
     */
    public static PrimeMembershipUserProfiles parse(JSONObject data) {
        PrimeMembershipUserProfiles profiles = new PrimeMembershipUserProfiles();
        profiles.showEntry = data.optInt("show_entry", 0);
        JSONObject notice = data.optJSONObject("notice");
        if (notice != null) {
            profiles.notice = new Notice(notice.optInt("status", 0));
        }
        return profiles;
    }

    /**
     * 1 when the game shows the prime membership entry.
     */
    public int getShowEntry() {
        return showEntry;
    }

    /**
     * Null when the user has no notice.
     */
    public Notice getNotice() {
        return notice;
    }

    public static class Notice {
        private final int status;

        public Notice(int status) {
            this.status = status;
        }

        /**
         * The notice's status: 1 while it is unread.
         */
        public int getStatus() {
            return status;
        }
    }
}
