package com.syvitia.sdk.eventcollection.bean;

/**
 * How far an event is escalated, sent with the event.
 */
public enum IGGEventEscalation {
    /**
     * The escalation an EventPackage has unless one is set.
     */
    NONE,
    LEVEL_1,
    LEVEL_2
}
