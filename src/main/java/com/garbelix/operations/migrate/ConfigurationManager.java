/*
 * Lazily created singleton that keeps the latest non-null Configuration given to onPreInit. A null
 * argument leaves the earlier one, or the empty default, in place. The other life-cycle callbacks
 * do nothing.
 */
package com.garbelix.operations.migrate;

import android.content.Context;

import com.garbelix.operations.migrate.utils.modules.Module;

/**
 * Keeps the Configuration passed to ModulesManager.onPreInit for the modules that read it later.
 * Before that, configuration() is an empty Configuration.
 */
public class ConfigurationManager implements Module {

    public static ConfigurationManager sInstance;

    public Configuration configuration = new Configuration();

    /**
     * Synchronized so that two threads cannot each create an instance.
     */
    public static synchronized ConfigurationManager sharedInstance() {
        if (sInstance == null) {
            sInstance = new ConfigurationManager();
        }
        return sInstance;
    }

    /**
     * onPreInit replaces the object rather than filling it. A reference taken before onPreInit
     * keeps pointing at the empty default.
     */
    public Configuration configuration() {
        return configuration;
    }

    @Override
    public void onPreInit(Context context, Configuration configuration) {
        if (configuration != null) {
            this.configuration = configuration;
        }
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
