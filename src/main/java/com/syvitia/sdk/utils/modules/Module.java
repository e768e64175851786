package com.syvitia.sdk.utils.modules;

import android.content.Context;

/**
 * A part of the SDK that ModulesManager drives through the start-up phases and the id changes.
 */
public interface Module {
    /**
     * The only phase that gets a Context, so a module that needs one must take it here.
     */
    void onPreInit(Context context);

    void onAsyncInit();

    void onInitFinish();

    void onDestroy();

    void onGameIdChange(String oldValue, String newValue);

    void onIGGIdChange(String oldValue, String newValue);
}
