package com.syvitia.sdk.eventcollection.bean;

/**
 * How important an event is, from the least; the app config's event level drops the events
 * below it.
 */
public enum IGGEventImportance {
    /**
     * Declared from least to most important. A new value must keep that order.
     */
    BASIC,
    IMPORTANT,
    CRUCIAL
}
