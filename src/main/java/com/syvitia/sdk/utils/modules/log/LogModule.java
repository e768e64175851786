package com.syvitia.sdk.utils.modules.log;

import android.content.Context;

import com.syvitia.sdk.utils.modules.Module;
import com.syvitia.util.LogUtils;

/**
 * Sets up logging at pre-init: LogUtils gets the context and its default adapters (QA, logcat and
 * file), which replace the unconditional logcat output used before start-up.
 */
public class LogModule implements Module {
    @Override
    public void onPreInit(Context context) {
        // The context is set before the default adapters are loaded, and this order is kept here.
        LogUtils.init(context);
        LogUtils.loadDefaultLogAdapters();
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
