package com.garbelix.operations.migrate.utils.modules;

import android.content.Context;

import com.garbelix.operations.migrate.Configuration;

/**
 * A part of the operations core that ModulesManager registers and drives through the SDK's life.
 */
public interface Module {

    /**
     * Receives the context and the configuration the SDK starts with.
     */
    void onPreInit(Context context, Configuration configuration);

    void onAsyncInit();

    void onInitFinish();

    /**
     * Each change hook gets the previous value and the new one.
     */
    void onGameIdChange(String oldValue, String newValue);

    void onIGXIdChange(String oldValue, String newValue);

    void onSessionIdChange(String oldValue, String newValue);

    void onDestroy();
}
