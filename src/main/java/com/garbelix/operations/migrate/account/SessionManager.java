package com.garbelix.operations.migrate.account;

import android.content.Context;

import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.utils.modules.Module;

/**
 * Takes part in the module life cycle for the session side of the operations core; it keeps no state of its own here.
 */
public class SessionManager implements Module {

    public static SessionManager sInstance;

    /**
     * Made on the first call; synchronized, so concurrent first calls share one instance.
     */
    public static synchronized SessionManager sharedInstance() {
        if (sInstance == null) {
            sInstance = new SessionManager();
        }
        return sInstance;
    }

    /**
     * Every life-cycle callback here is empty, so none of them changes any state.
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
