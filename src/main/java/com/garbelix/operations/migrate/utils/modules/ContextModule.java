/*
 * Holds the Android Context given to the module lifecycle, so other code can read it through
 * ModulesManager.contextModule(). onPreInit stores the context and setContext overwrites it
 * directly. Every other hook does nothing, so the field stays null until one of those two runs.
 */
package com.garbelix.operations.migrate.utils.modules;

import android.content.Context;

import com.garbelix.operations.migrate.Configuration;

public class ContextModule implements Module {
    public static final String TAG = "ContextModule";

    /**
     * Null until onPreInit or setContext has run.
     */
    public Context context;

    public ContextModule() {
    }

    @Override
    public void onPreInit(Context context, Configuration configuration) {
        this.context = context;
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

    public void setContext(Context context) {
        this.context = context;
    }
}
