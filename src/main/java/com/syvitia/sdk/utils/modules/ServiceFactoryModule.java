/*
 * Takes part in the module lifecycle without doing anything at any phase; its only work is handing
 * out service calls.
 */
package com.syvitia.sdk.utils.modules;

import android.content.Context;

import com.syvitia.sdk.service.request.prefixe.IGGSDKServiceCall;

/**
 * Hands out the service call that sends the SDK's API gateway requests.
 */
public class ServiceFactoryModule implements Module {
    /**
     * Returns a new IGGSDKServiceCall on each call; the instance holds no state, so nothing is
     * shared between callers.
     */
    public IGGSDKServiceCall getServiceCall() {
        return new IGGSDKServiceCall();
    }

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
