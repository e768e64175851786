/*
 * Keeps the single process-wide IGGConfiguration behind a lazily created singleton and takes part
 * in the module lifecycle. onPreInit seeds the app id from the package name,
 * generatorConfiguration fills the configuration from a builder, and configuration returns it.
 * Both accessors synchronize on the manager instance.
 */
package com.syvitia.sdk;

import android.content.Context;

import com.syvitia.sdk.utils.modules.Module;
import com.syvitia.util.LogUtils;

public class IGGConfigurationManager implements Module {
    private static final String TAG = "IGGConfigurationManager";
    private IGGConfiguration configuration;

    private static IGGConfigurationManager sInstance;

    private IGGConfigurationManager() {
        configuration = new IGGConfiguration();
    }

    /**
     * Synchronized on the class, so concurrent first calls still create only one instance.
     */
    public static synchronized IGGConfigurationManager sharedInstance() {
        if (sInstance == null) {
            sInstance = new IGGConfigurationManager();
        }
        return sInstance;
    }

    public synchronized void generatorConfiguration(IGGConfigurationBuilder builder) {
        LogUtils.d(TAG, "setConfigurationValue");
        builder.build(configuration);
    }

    public synchronized IGGConfiguration configuration() {
        return  configuration;
    }

    @Override
    public void onPreInit(Context context) {
        // The builder's app id replaces this package name once generatorConfiguration runs later
        // in initialize.
        configuration.setAppId(context.getPackageName());
    }

    @Override
    public void onAsyncInit() {

    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {

    }

    @Override
    public void onIGGIdChange(String oldIGGId, String iggId) {

    }

    @Override
    public void onDestroy() {

    }
}
