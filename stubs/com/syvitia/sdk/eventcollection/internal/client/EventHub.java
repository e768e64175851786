package com.syvitia.sdk.eventcollection.internal.client;

import android.content.Context;

import com.syvitia.sdk.utils.modules.Module;

/**
 * TEMPORARY BUILD BRIDGE, not outside code: stands in for the first-commit EventHub.kt, which
 * stays in build.excludes until the event-collection step brings it into the build. It lets
 * ModulesManager (which registers "new EventHub()") compile now; it does nothing. The
 * event-collection step deletes this file when EventHub.kt compiles (the two would clash).
 */
public class EventHub implements Module {
    @Override
    public void onPreInit(Context context) {
    }

    @Override
    public void onAsyncInit() {
    }

    @Override
    public void onInitFinish() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onGameIdChange(String oldValue, String newValue) {
    }

    @Override
    public void onIGGIdChange(String oldValue, String newValue) {
    }
}
