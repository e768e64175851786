package com.syvitia.sdk.eventcollection;

/**
 * Where the event collection takes the game id and the IGG id that it packs with each event and
 * that choose the IGG id limits. The SDK's own (IGGEventCollectionDefaultCompatProxy) reads them
 * from the SDK's configuration and login session; a game that keeps them elsewhere sets its own
 * with IGGEventCollection.setCompatProxy before the SDK starts.
 */
public interface IGGEventCollectionCompatProxy {
    /**
     * The SDK's own proxy returns null from both methods before the configuration or a login
     * exists, so callers must allow for null.
     */
    String getGameId();

    String getIGGId();
}
