package com.syvitia.sdk.eventcollection.bean;

import org.json.JSONObject;

/**
 * An event a game collects: its name and its value.
 */
public class IGGEvent {
    private final String name;
    /**
     * The value is stored as given, not copied, so later changes to the object show in the event.
     */
    private final JSONObject value;

    public IGGEvent(String name, JSONObject value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public JSONObject getValue() {
        return value;
    }
}
