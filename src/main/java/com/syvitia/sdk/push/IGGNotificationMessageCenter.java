package com.syvitia.sdk.push;

import android.content.Context;

import com.syvitia.sdk.utils.modules.Module;

/**
 * The push-message module of the SDK core. Nothing in the SDK asks it for anything; it takes its
 * place in the start-up order.
 */
public class IGGNotificationMessageCenter implements Module {
    private static IGGNotificationMessageCenter sInstance;

    /**
     * Synchronized, so threads racing on the first call still share one instance.
     */
    public static synchronized IGGNotificationMessageCenter sharedInstance() {
        if (sInstance == null) {
            sInstance = new IGGNotificationMessageCenter();
        }
        return sInstance;
    }

    /**
     * The Module hooks are all required; this module has nothing to do in any of them.
     */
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
