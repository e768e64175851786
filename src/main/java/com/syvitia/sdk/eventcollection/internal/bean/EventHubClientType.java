package com.syvitia.sdk.eventcollection.internal.bean;

/**
 * Which events an event hub client carries: the game's or the SDK's own.
 */
public enum EventHubClientType {
    /**
     * Each type has its own stream and its own limits.
     */
    GAME,
    SDK
}
