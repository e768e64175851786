/*
 * Holds primary app configuration values filled in through setters, and runs an asynchronous check
 * of whether the app should update from a backup channel. shouldUpdateFromBackupChannel does its
 * work on a background task. It reads bit 0 of gameFlags, and only when that bit is set does it
 * send a GET request through the nested request class. Every branch, including each server
 * response path, reports to the listener with an IGGException and a boolean that is false on any
 * failure.
 */
package com.syvitia.sdk.bean;

import android.os.Build;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.client.IServiceClient;
import com.syvitia.sdk.service.request.client.ServiceClientResponseListener;
import com.syvitia.sdk.service.request.client.SimpleServiceClient;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.IGGSDKTask;

import java.util.HashMap;

import org.json.JSONObject;

public class IGGPrimaryAppConfig extends IGGAppConfig {

    /**
     * Null means the flags were never set, and shouldUpdateFromBackupChannel reports that as its
     * own error code rather than treating it as zero.
     */
    private Integer gameFlags = null;
    private String informType = "";
    private String appRatingStatus = null;
    private String metaData;
    private IGGGameMaintenance maintenance;

    public void setGameFlags(Integer gameFlags) {
        this.gameFlags = gameFlags;
    }

    public String getInformType() {
        return informType;
    }

    public void setInformType(String informType) {
        this.informType = informType;
    }

    public String getAppRatingStatus() {
        return appRatingStatus;
    }

    public void setAppRatingStatus(String appRatingStatus) {
        this.appRatingStatus = appRatingStatus;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public void shouldUpdateFromBackupChannel(final IGGCheckApkUpdateChannelResultListener listener) {
        // The check and any network call run off the caller's thread, so the listener may be
        // called on a different thread from the one that started the check.
        new IGGSDKTask().excuteForTimeConsuming(new IGGSDKTask.IGGSDKTaskRunnable() {
            @Override
            public Void run() throws Exception {
                if (gameFlags == null) {
                    listener.onResult(IGGExceptionUtils.instantiatedIGGException("100106", "20", 5001), false);
                } else if ((gameFlags & 1) == 1) {
                    // Game id and secret key are read from the shared configuration when the check
                    // runs, not when this config was filled.
                    new BackupChannelCheckRequest(IGGConfigurationManager.sharedInstance().configuration().getGameId(), IGGConfigurationManager.sharedInstance().configuration().getSecretKey()).checkUpdateChannel(listener);
                } else {
                    listener.onResult(IGGExceptionUtils.instantiatedIGGException("100107", "20", 5001), false);
                }
                return null;
            }
        }, null);
    }

    public IGGGameMaintenance getMaintenance() {
        return maintenance;
    }

    public void setMaintenance(IGGGameMaintenance maintenance) {
        this.maintenance = maintenance;
    }

    public Integer getGameFlags() {
        return gameFlags;
    }

    public interface IGGCheckApkUpdateChannelResultListener {
        void onResult(IGGException e, boolean fromBackupChannel);
    }

    /**
     * Wraps a single client bound to the check-update-channel API URL, version "1.0", and the
     * game's credentials.
     */
    private static class BackupChannelCheckRequest {
        private IServiceClient client;
        public BackupChannelCheckRequest(String gameID, String secretKey) {
            client = new SimpleServiceClient(IGGURLHelper.getIGGCheckAppUpdateChannelApi(), "1.0", gameID, secretKey);
        }
        public void checkUpdateChannel(final IGGCheckApkUpdateChannelResultListener listener) {
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("udid", ModulesManager.dataCenterModule().getGuestDeviceId());
            paramsMap.put("brand", android.os.Build.BRAND);
            paramsMap.put("model", android.os.Build.MODEL);
            // The path is "gp/<gameId>/<iggId>". Both ids are read at request time, so a current
            // session must exist before the check runs.
            client.get(new StringBuffer("gp/").append(IGGConfigurationManager.sharedInstance().configuration().getGameId()).append("/").append(IGGSessionManager.sharedInstance().currentSession().getIGGId()).toString(), paramsMap, null, new ServiceClientResponseListener() {
                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        // The response must hold a "data" object with a boolean
                        // "from_backup_channel". A missing key or wrong type throws and falls into
                        // the catch below.
                        listener.onResult(IGGException.noneException(), json.getJSONObject("data").getBoolean("from_backup_channel"));
                    } catch (Exception e) {
                        listener.onResult(IGGExceptionUtils.instantiatedIGGException("100104", "20", 5001), false);
                    }
                }

                @Override
                public void onBusinessError(int errorCode, JSONObject jsonObject) {
                    // The server's business error code is passed through as the numeric part, with
                    // situation "10".
                    listener.onResult(IGGExceptionUtils.instantiatedIGGException("100105", "10", errorCode), false);
                }

                @Override
                public void onFail(int error) {
                    // The default code covers any unlisted failure. Errors 3000/4000 and
                    // 5000/5001/6000 are remapped below, and the raw error value is kept in every
                    // case.
                    IGGException exception = IGGExceptionUtils.instantiatedIGGException("100102", "20", error);
                    switch (error) {
                        case 3000:
                        case 4000:
                            exception = IGGExceptionUtils.instantiatedIGGException("100103", "20", error);
                            break;
                        case 6000:
                        case 5000:
                        case 5001:
                            exception = IGGExceptionUtils.instantiatedIGGException("100104", "20", error);
                            break;
                    }
                    listener.onResult(exception, false);
                }
            });
        }
    }

}
