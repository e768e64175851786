package com.syvitia.sdk.eventcollection.bean;

/**
 * An event name the game declares to IGGEventCollector.initialize with the importance its
 * events get.
 */
public class IGGPredefinedEvent {
    private final String name;
    private final IGGEventImportance importance;

    /**
     * Neither argument is checked, so a null importance is kept as null.
     */
    public IGGPredefinedEvent(String name, IGGEventImportance importance) {
        this.name = name;
        this.importance = importance;
    }

    public String getName() {
        return name;
    }

    public IGGEventImportance getImportance() {
        return importance;
    }
}
