/*
 * Stores the last registration details (IGGID, reg id, game id and app version), their timestamp
 * and a custom message-handling flag in its own storage file, through one LocalStorage per
 * instance. storePushNotificationInfos writes all four values together with the current time.
 * isExpire compares that time with now to report whether more than a day has passed. Setters are
 * synchronized on the instance and turn null strings into empty ones, while getters read without
 * locking.
 */
package com.syvitia.wrapper.sdk.push;

import android.content.Context;
import android.util.Log;

import com.syvitia.util.LocalStorage;

public class IGGPushNotificationProfile {
    private static final String TAG = "PushNotificationProfile";

    private static final String IGG_PUSH_NOTIFICATION_PROFILE_NAME = "igg_push_storage_message";

    private static final String REGID = "regId";
    private static final String IGGID_KEY = "iggId";
    private static final String APP_VERSION = "appVersion";
    private static final String GAMEID = "game_id";
    private static final String PUSH_MESSAGE_HANDLE_FLAG = "pushMessageHandleFlag";

    private static final String REGISTER_TIMESTAMP = "last_register_timestamp";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. It is computed in int arithmetic and stays
     * below Integer.MAX_VALUE, so it does not overflow before widening.
     */
    private static final long EXPIRE_TIMESTAMP = 24 * 60 * 60 * 1000;

    private LocalStorage storage;

    public IGGPushNotificationProfile(Context context) {
        this.storage = new LocalStorage(context, IGG_PUSH_NOTIFICATION_PROFILE_NAME);
    }

    public boolean isCustomHandleMessage(){
        return this.storage.readBoolean(PUSH_MESSAGE_HANDLE_FLAG);
    }

    public synchronized void setCustomHandleMessageFlag(boolean tag){
        this.storage.writeBoolean(PUSH_MESSAGE_HANDLE_FLAG, tag);
    }

    public String currentIGGId() {
        return this.storage.readString(IGGID_KEY);
    }

    public synchronized void setIGGId(String iggId) {
        if(iggId == null){
            iggId = "";
        }
        this.storage.writeString(IGGID_KEY, iggId);
    }

    public String currentRegId() {
        return this.storage.readString(REGID);
    }

    public synchronized void setRegId(String regId) {
        if(regId == null){
            regId = "";
        }
        this.storage.writeString(REGID, regId);
    }

    public String currentGameId(){
        return this.storage.readString(GAMEID);
    }
    public synchronized void setGameId(String gameId){
        if(gameId == null){
            gameId = "";
        }
        this.storage.writeString(GAMEID,gameId+"");
        Log.i(TAG, "GameId:" + storage.readString(GAMEID));
    }

    public int currentAppVersion() {
        return this.storage.readInt(APP_VERSION);
    }

    public synchronized void setAppVersion(int appVersion) {
        this.storage.writeInt(APP_VERSION, appVersion);
    }

    private long currentRegisterTimestamp() {
        return this.storage.readLong(REGISTER_TIMESTAMP);
    }

    private synchronized void setRegisterTimestamp(long timestamp) {
        this.storage.writeLong(REGISTER_TIMESTAMP, timestamp);
    }

    /**
     * The comparison is strict. Stored at 1,000 and now 86,401,000 gives a difference of exactly
     * 86,400,000, which is not expired, while one millisecond later it is.
     */
    public boolean isExpire() {
        long currentTimeMillis = System.currentTimeMillis();
        Log.i(TAG,"currentTimeMillis - currentRegisterTimestamp() = "  + (currentTimeMillis - currentRegisterTimestamp()));
        return (currentTimeMillis - currentRegisterTimestamp() > EXPIRE_TIMESTAMP);
    }

    /**
     * The timestamp is taken after the four values are written, so isExpire measures from the end
     * of this store.
     */
    public void storePushNotificationInfos(String iggId, String regId, String gameId, int appVersion) {
        setIGGId(iggId);
        setRegId(regId);
        setGameId(gameId);
        setAppVersion(appVersion);
        setRegisterTimestamp(System.currentTimeMillis());
    }
}
