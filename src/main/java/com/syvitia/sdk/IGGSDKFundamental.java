/*
 * Drives SDK start-up and teardown through ModulesManager and the shared configuration. The
 * three-argument initialize runs module pre-init and applies the builder on the caller's thread,
 * then runs the modules' async init inside an IGGSDKTask and reports success or failure to the
 * listener. The four-argument form chains onto it. On success it loads the primary app config for
 * a key, calls onInitSDKFinish and forwards either the config or its backup. On failure it reports
 * a fallback stamped with the device time. setGameId updates the shared configuration and
 * broadcasts the change.
 */
package com.syvitia.sdk;

import android.app.Application;

import androidx.annotation.NonNull;

import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfigBackup;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.service.IGGAppConfigService;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.IGGSDKTask;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;
import com.syvitia.util.VersionUtil;

public class IGGSDKFundamental {
    private static final String TAG = "IGGSDKFundamental";
    private Application application;
    private IGGPrimaryAppConfig appConfig;

    /**
     * Order matters here. Modules receive the context in onPreInit before the builder is applied,
     * and the async part reads the game id the builder set. An exception in the synchronous part
     * reaches listener.onFailed instead of propagating.
     */
    public void initialize(Application application, IGGConfigurationBuilder configBuilder, final InitFinishedListener listener) {
        LogUtils.d(TAG, "IGGSDK Version:" + getVersion().getGeneralName());
        LogUtils.d(TAG, "initialize");
        try {
            this.application = application;

            // onPreInit
            ModulesManager.onPreInit(application);

            //generate configuration
            IGGConfigurationManager configurationManager = ModulesManager.module(IGGConfigurationManager.class);
            configurationManager.generatorConfiguration(configBuilder);
            LogUtils.d(TAG, "initialize sync part end.");

            // onAsyncInit
            IGGSDKTask task = new IGGSDKTask();
            task.excuteForTimeConsuming(new IGGSDKTask.IGGSDKTaskRunnable<Object>() {
                @Override
                public Object run() throws Exception {
                    // Catches everything inside the runnable, so a failing module init is reported
                    // as onFailed.
                    try {
                        LogUtils.d(TAG, "initialize async part start.");
                        processModuelsWork();
                        listener.onSuccess();
                    } catch (Exception e) {
                        LogUtils.e(TAG, "", e);
                        listener.onFailed();
                    }
                    return null;
                }
            }, new IGGSDKTask.IGGSDKTaskResultListener<Object>() {
                @Override
                public void onResult(IGGException e, Object object) {
                    // The listener hears from here only when the task reports an error. A normal
                    // run has already called onSuccess inside the runnable.
                    if (e.isOccurred()) {
                        LogUtils.e(TAG, e);
                        listener.onFailed();
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            listener.onFailed();
        }
    }



    /**
     * The inner listener turns basic success or failure into the app-config callbacks. If module
     * initialization fails, no config load is attempted.
     */
    public void initialize(Application application, IGGConfigurationBuilder configBuilder, final String appConfigKey, final IGGSDKInitFinishedListener listener) {
        LogUtils.d(TAG, "initialize:" + appConfigKey);
        initialize(application, configBuilder, new InitFinishedListener() {
            @Override
            public void onSuccess() {
                getAppConfig(appConfigKey, new IGGSDKInitFinishedListener() {

                    @Override
                    public void onInitialized(IGGPrimaryAppConfig config, @NonNull IGGEasternStandardTime easternStandardTime) {
                        // Modules are told initialization finished before the caller's listener
                        // runs, on both the primary and the backup path.
                        onInitSDKFinish();
                        listener.onInitialized(config, easternStandardTime);
                    }

                    @Override
                    public void onFailback(IGGPrimaryAppConfigBackup config, @NonNull IGGEasternStandardTime easternStandardTime) {
                        onInitSDKFinish();
                        listener.onFailback(config, easternStandardTime);
                    }
                });
            }

            @Override
            public void onFailed() {
                IGGEasternStandardTime easternStandardTime = new IGGEasternStandardTime();
                // Uses the device clock in whole seconds because no server time exists on this
                // path. For example, 5,250 ms becomes 5 s.
                easternStandardTime.initWithTimestampOfSecond(System.currentTimeMillis() / 1000);
                // A null config tells the caller that neither a primary config nor a backup was
                // obtained.
                listener.onFailback(null, easternStandardTime);
            }
        });

    }

    public void onCreate() {
        LogUtils.d(TAG, "onCreate");
        ModulesManager.onCreate();
    }

    public void onDestroy() {
        LogUtils.d(TAG, "onDestroy");
        ModulesManager.onDestroy();
        // Drops the cached app config together with module teardown.
        appConfig = null;
    }

    private void onInitSDKFinish() {
        LogUtils.d(TAG, "onInitSDKFinish");
        ModulesManager.onInitSDKFinish();
    }

    private void processModuelsWork() {
        IGGConfiguration iggConfiguration = IGGConfigurationManager.sharedInstance().configuration();
        String gameId = iggConfiguration.getGameId();
        // Stores the game id in a separate local store before modules run their async init.
        LocalStorage localStorage = new LocalStorage(application, "getui_push_message");
        localStorage.writeString("gameId", gameId);
        ModulesManager.onAsyncInit();
    }

    private void getAppConfig(String key, final IGGSDKInitFinishedListener listener) {
        LogUtils.d(TAG, "getAppConfig");
        IGGAppConfigService appConfigService = new IGGAppConfigService();
        appConfigService.loadPrimaryConfig(key, new IGGAppConfigService.PrimaryAppConfigListener() {
            @Override
            public void onAppConfigLoadFinished(IGGPrimaryAppConfig config, IGGEasternStandardTime est) {
                LogUtils.d(TAG, "onAppConfigLoadFinished");
                appConfig = config;
                listener.onInitialized(config, est);
            }

            @Override
            public void onAppConfigLoadFailed(IGGPrimaryAppConfigBackup config, IGGEasternStandardTime est, IGGException error) {
                LogUtils.e(TAG, "onAppConfigLoadFailed:" + error.getCode() + "," + error.getBaseErrorCode());
                // With a backup, its embedded appConf becomes the cached config. Without one, the
                // cache keeps its previous value and the caller receives null.
                if (config != null) {
                    appConfig = config.appConf;
                    listener.onFailback(config, est);
                } else {
                    listener.onFailback(null, est);
                }
            }
        });
    }

    /**
     *
     * @return version of IGGSDK
     */
    public IGGVersion getVersion() {
        return VersionUtil.version;
    }

    /**
     * The old id is read before it is overwritten so that both values reach listeners. Modules get
     * onGameIdChange only once initialize has stored the application. The notification is posted
     * in every case, even when the id is unchanged.
     */
    public void setGameId(String gameId) {
        IGGConfigurationManager configurationManager = IGGConfigurationManager.sharedInstance();
        String oldGameId = configurationManager.configuration().getGameId();
        configurationManager.configuration().setGameId(gameId);

        //post change game id
        if (application != null) {
            ModulesManager.onGameIdChange(oldGameId, gameId);
        }
        IGGNotification notification = new IGGNotification("game_id_changed", oldGameId, gameId);
        ModulesManager.notificationCenter().postNotification(notification);
    }

    public Application getApplication() {
        return application;
    }


    public interface IGGSDKInitFinishedListener {
        void onInitialized(IGGPrimaryAppConfig igpPrimaryAppConfig, @NonNull IGGEasternStandardTime time);
        void onFailback(IGGPrimaryAppConfigBackup igpPrimaryAppConfigBackup, @NonNull IGGEasternStandardTime time);
    }

    public interface InitFinishedListener {
        void onSuccess();
        void onFailed();
    }
}
