/*
 * Throttles repeated push-device registrations by remembering the game id, user id and push token
 * of the last allowed call and when it happened. canRegister both decides and, on a yes, records
 * the values, so it should be asked only right before registering; registerForciblyNextTime clears
 * the record so the next check passes.
 */
package com.syvitia.wrapper.sdk.push.strategy;

import android.text.TextUtils;

/**
 * 设备是否可以重新注册开关
 */
public class IGGSwitcherOfDeviceRegister {

    /**
     * 允许多次注册的间隔
     */
    private final static long INTERVAL_OF_CAN_REPEATEDLY_REGISTER = 10000;  // 毫秒(10s)

    // 上次注册的参数信息
    private String lastGameId = "";
    private String lastIGGId = "";
    private String lastPushToken = "";
    /**
     * Stays 0 until the first allowed registration and moves only when canRegister says yes.
     */
    private long lastRegisteredDatetime = 0;

    public IGGSwitcherOfDeviceRegister() {

    }

    /**
     * 本次强制重新注册
     */
    public void registerForciblyNextTime() {
        // A zero timestamp makes the elapsed-time test pass against any real clock reading.
        this.lastGameId = "";
        this.lastIGGId = "";
        this.lastPushToken = "";
        this.lastRegisteredDatetime = 0;
    }

    /**
     * 是否允许本次注册
     *
     * @param gameId    游戏Id
     * @param iggId     IGG Id
     * @param pushToken 用户pushToken
     * @return true/false
     */
    public boolean canRegister(String gameId, String iggId, String pushToken) {
        long currentDatetime = System.currentTimeMillis();
        // Any differing argument allows at once; otherwise 10 s must pass since the last allowed
        // call. E.g. same values 5000 ms later give false, 12000 ms later true. A null and ""
        // count as different.
        boolean can = (currentDatetime - lastRegisteredDatetime >= INTERVAL_OF_CAN_REPEATEDLY_REGISTER)
                || !TextUtils.equals(gameId, lastGameId)
                || !TextUtils.equals(iggId, lastIGGId)
                || !TextUtils.equals(pushToken, lastPushToken);
        if (can) {
            cacheCurrentRegisteredInfo(gameId, iggId, pushToken, currentDatetime);
        }
        return can;
    }

    /**
     * 更新上次注册信息
     *
     * @param gameId
     * @param iggId
     * @param pushToken
     * @param datetime
     */
    private void cacheCurrentRegisteredInfo(String gameId, String iggId, String pushToken, long datetime) {
        this.lastGameId = gameId;
        this.lastIGGId = iggId;
        this.lastPushToken = pushToken;
        this.lastRegisteredDatetime = datetime;
    }
}
