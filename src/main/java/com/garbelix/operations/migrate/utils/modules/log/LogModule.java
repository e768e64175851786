/*
 * Gives every Module callback an empty body, so registering it takes a place in the lifecycle but
 * changes no state and reacts to no id or session change.
 */
package com.garbelix.operations.migrate.utils.modules.log;

import android.content.Context;

import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.utils.modules.Module;

/**
 * The log module that ModulesManager registers early; logging itself goes through Log and its adapter.
 */
public class LogModule implements Module {

    /**
     * Because this does nothing, it never throws ThrowException and cannot abort start-up.
     */
    @Override
    public void onPreInit(Context context, Configuration configuration) {
    }

    @Override
    public void onAsyncInit() {
    }

    @Override
    public void onInitFinish() {
    }

    @Override
    public void onGameIdChange(String oldValue, String newValue) {
    }

    @Override
    public void onIGXIdChange(String oldValue, String newValue) {
    }

    @Override
    public void onSessionIdChange(String oldValue, String newValue) {
    }

    @Override
    public void onDestroy() {
    }
}
