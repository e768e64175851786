/*
 * Carries one IGGEvent toward a stream. The event is fixed at construction, while importance and
 * escalation stay mutable until a client packs the package.
 */
package com.syvitia.sdk.eventcollection.internal.bean;

import com.syvitia.sdk.eventcollection.bean.IGGEvent;
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation;
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance;

/**
 * An event on its way to a stream, with its importance (BASIC unless set) and escalation (NONE
 * unless set).
 */
public class EventPackage {
    private final IGGEvent event;
    /**
     * BASIC is the lowest importance, so an unranked package falls below any event level above
     * BASIC.
     */
    private IGGEventImportance importance = IGGEventImportance.BASIC;
    private IGGEventEscalation escalation = IGGEventEscalation.NONE;

    public EventPackage(IGGEvent event) {
        this.event = event;
    }

    public IGGEvent getEvent() {
        return event;
    }

    public IGGEventImportance getImportance() {
        return importance;
    }

    /**
     * A null value is stored as it is.
     */
    public void setImportance(IGGEventImportance importance) {
        this.importance = importance;
    }

    public IGGEventEscalation getEscalation() {
        return escalation;
    }

    public void setEscalation(IGGEventEscalation escalation) {
        this.escalation = escalation;
    }
}
