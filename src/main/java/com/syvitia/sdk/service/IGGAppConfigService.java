package com.syvitia.sdk.service;

import android.os.SystemClock;
import android.text.TextUtils;

import com.syvitia.sdk.IGGConfiguration;
import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGGameMaintenance;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfigBackup;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.bean.LoadedPrimaryAppConfigEvent;
import com.syvitia.sdk.service.request.client.ServiceClientResponseListener;
import com.syvitia.sdk.service.request.client.SimpleServiceClient;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.IGGSDKTask;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Loads the game's primary app config for a config key from the app config API
 * (GET primary/{gameId}/{key}, signed by SimpleServiceClient). The reply's data holds the config
 * fields, the server time in seconds ("server_time") and the client's IP ("client_ip"). A loaded
 * config is kept on the device, by game id and key, and is the backup handed out when a later
 * load for them fails.
 */
public class IGGAppConfigService {
    private static final String TAG = "IGGAppConfigService";
    private static final String STORAGE_NAME = "IGGSDK_primary_app_config";
    /**
     * Load failures: the reply did not arrive or could not be read (situation "20"), or the
     * server refused the request (situation "10"); the underlying code says why.
     */
    private static final String LOAD_FAILED = "100001";
    private static final String LOAD_REFUSED = "100002";

    public interface PrimaryAppConfigListener {
        void onAppConfigLoadFinished(IGGPrimaryAppConfig config, IGGEasternStandardTime est);

        /**
         * config is null when no config was ever loaded for the key; est is the device's time.
         */
        void onAppConfigLoadFailed(IGGPrimaryAppConfigBackup config, IGGEasternStandardTime est, IGGException error);
    }

    /**
     * Loads on an SDK worker thread and calls the listener there, once.
     */
    public void loadPrimaryConfig(final String key, final PrimaryAppConfigListener listener) {
        new IGGSDKTask().excuteForTimeConsuming(new IGGSDKTask.IGGSDKTaskRunnable<Void>() {
            @Override
            public Void run() {
                load(key, listener);
                return null;
            }
        }, null);
    }

    private void load(final String key, final PrimaryAppConfigListener listener) {
        IGGConfiguration configuration = IGGConfigurationManager.sharedInstance().configuration();
        String gameId = configuration.getGameId();
        // The device's copy is kept per game id and config key.
        final String backupKey = gameId + "/" + key;
        // Elapsed realtime does not move with wall-clock changes, so the load time it yields
        // holds.
        final long start = SystemClock.elapsedRealtime();
        // The game's secret key goes to SimpleServiceClient, which signs the request.
        new SimpleServiceClient(IGGURLHelper.getAppConfigApi(), "1.0", gameId, configuration.getSecretKey())
                .get("primary/" + gameId + "/" + key, new HashMap<String, String>(), null, new ServiceClientResponseListener() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        IGGPrimaryAppConfig config;
                        IGGEasternStandardTime est = new IGGEasternStandardTime();
                        try {
                            JSONObject data = json.getJSONObject("data");
                            config = parse(data);
                            // A reply without server_time throws here and fails the whole load.
                            est.initWithTimestampOfSecond(data.getLong("server_time"));
                            // Written only after parsing and the server time succeeded, so a bad
                            // reply never replaces the device's backup.
                            storage().writeString(backupKey, data.toString());
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            // An unreadable reply gets the same failure code as a transport error,
                            // with 5001 beneath it.
                            failed(backupKey, listener, IGGExceptionUtils.instantiatedIGGException(LOAD_FAILED, "20", 5001));
                            return;
                        }
                        ModulesManager.notificationCenter().postNotification(new IGGNotification("primary_app_config_notification",
                                new LoadedPrimaryAppConfigEvent(config, est, SystemClock.elapsedRealtime() - start)));
                        listener.onAppConfigLoadFinished(config, est);
                    }

                    @Override
                    public void onBusinessError(int errorCode, JSONObject jsonObject) {
                        // The server's business code becomes the underlying code of the refusal.
                        failed(backupKey, listener, IGGExceptionUtils.instantiatedIGGException(LOAD_REFUSED, "10", errorCode));
                    }

                    @Override
                    public void onFail(int error) {
                        failed(backupKey, listener, IGGExceptionUtils.instantiatedIGGException(LOAD_FAILED, "20", error));
                    }
                });
    }

    private void failed(String backupKey, PrimaryAppConfigListener listener, IGGException error) {
        IGGEasternStandardTime est = new IGGEasternStandardTime();
        // Failures have no server time, so the device clock is used in seconds, e.g. 1234567 ms
        // gives 1234.
        est.initWithTimestampOfSecond(System.currentTimeMillis() / 1000);
        IGGPrimaryAppConfigBackup backup = null;
        String stored = storage().readString(backupKey);
        // No backup is passed when nothing was stored or the stored text won't parse.
        if (!TextUtils.isEmpty(stored)) {
            try {
                // The stored data still holds server_time; parse ignores it, so the backup carries
                // only the config fields.
                backup = new IGGPrimaryAppConfigBackup(parse(new JSONObject(stored)));
            } catch (JSONException e) {
                LogUtils.e(TAG, "", e);
            }
        }
        listener.onAppConfigLoadFailed(backup, est, error);
    }

    private static LocalStorage storage() {
        // A new LocalStorage on each call, always on the same file, so no instance is kept between
        // loads.
        return new LocalStorage(ModulesManager.contextModule().getContext(), STORAGE_NAME);
    }

    /**
     * Fields: game_flags (int), inform_type, app_rating_status, meta_data (text or object),
     * maintenance {state, title, message}, client_ip; each may be absent.
     */
    static IGGPrimaryAppConfig parse(JSONObject data) throws JSONException {
        IGGPrimaryAppConfig config = new IGGPrimaryAppConfig();
        if (data.has("game_flags")) {
            // A present but non-integer game_flags throws and fails the load.
            config.setGameFlags(data.getInt("game_flags"));
        }
        config.setInformType(data.optString("inform_type", ""));
        // isNull is true both when the field is absent and when it is JSON null, so neither sets a
        // status.
        if (!data.isNull("app_rating_status")) {
            config.setAppRatingStatus(data.getString("app_rating_status"));
        }
        if (!data.isNull("meta_data")) {
            // An object is kept as its JSON text.
            config.setMetaData(data.get("meta_data").toString());
        }
        JSONObject maintenance = data.optJSONObject("maintenance");
        if (maintenance != null) {
            config.setMaintenance(new IGGGameMaintenance(maintenance.optString("state"),
                    maintenance.optString("title"), maintenance.optString("message")));
        }
        config.setClientIP(data.optString("client_ip", ""));
        return config;
    }
}
