/*
 * Holds the app config's maintenance notice: a state, title and message fixed at construction.
 * underMaintenance only compares the state to STATE_MAINTENANCE.
 */
package com.syvitia.sdk.bean;

/**
 * The game's maintenance notice from the app config; state "1" means under maintenance.
 */
public class IGGGameMaintenance {
    public static final String STATE_MAINTENANCE = "1";
    private String state;
    private String title;
    private String message;

    public IGGGameMaintenance(String state, String title, String message) {
        this.state = state;
        this.title = title;
        this.message = message;
    }

    /**
     * A null state, or any text other than "1", counts as not under maintenance.
     */
    public boolean underMaintenance() {
        return STATE_MAINTENANCE.equals(state);
    }

    public String getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
