/*
 * Keeps the process-wide current session in a static field, restores it from SessionStorage during
 * async init, and writes it back after quickCreate and after expiry. quickCreate builds a session
 * from login data and either installs it or copies its fields into the existing object, so earlier
 * references keep seeing current data. The class also tracks a 24-hour refresh timestamp, and on a
 * service expiry notification it backdates timeToVerify by two days, persists the session and
 * posts its own notification. onPreInit must run before anything that touches storage, because
 * that is where SessionStorage is created.
 */
package com.syvitia.sdk.account;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.account.utils.SessionStorage;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.utils.modules.Module;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LogUtils;
import com.syvitia.wrapper.sdk.IGGSDKConstant;

import java.util.Date;

/**
 * Session管理类，负责本地持久化或从本地持久化读取数据
 */

public class IGGSessionManager implements Module {
    private static final String TAG = "IGGSessionManager";

    /**
     * Created on the first call; currentSession is static, so it is shared no matter which
     * instance reads it.
     */
    public static IGGSessionManager sharedInstance() {
        if (sInstance == null) {
            sInstance = new IGGSessionManager();
        }
        return sInstance;
    }

    public IGGSession currentSession() {
        return currentSession;
    }

    /**
     * Requires a current session, because setSessionToExpire reads it. The session is backdated
     * and persisted, a notification is posted, and the same object is returned.
     */
    public IGGSession invalidateCurrentSession() {
        LogUtils.d(TAG, "invalidateCurrentSession");
        setSessionToExpire();

        ModulesManager.notificationCenter().postNotification(new IGGNotification("session_has_been_invalid"));

        return currentSession;
    }

    /**
     * Storage is read only when no session is held in memory, and the restored object is
     * dereferenced at once, so the storage must return a non-null session.
     */
    public IGGSession restoreAsCurrent() {
        if (currentSession == null) {
            //从缓存中恢复session数据
            currentSession = sessionStorage.restoreCacheAsCurrent();
            currentSession.dumpToLogCat();
        }
        return currentSession;
    }

    public IGGSession quickCreate(IGGSDKConstant.IGGLoginType loginType,
                                  String IGGId,
                                  String accessKey,
                                  boolean hasBind,
                                  String timeToVerify,
                                  String thirdPlatformAccessKey,
                                  String thirdPlatformId) {

        IGGSession session = new IGGSession();
        session.setLoginType(loginType);
        session.setIGGId(IGGId);
        session.setHasBind(hasBind);
        session.setThirdPlatformAccessKey(thirdPlatformAccessKey);
        session.setThirdPlatformId(thirdPlatformId);
        session.setAccesskey(accessKey);

        // timeToVerify must be non-null. An empty value stays "", which isSessionExpired treats as
        // never expiring, and any other timestamp is turned into a UTC string by DeviceUtil.
        if (!timeToVerify.equals("")) {
            timeToVerify = DeviceUtil.timestampToUTC(timeToVerify);
        }

        session.setTimeToVerify(timeToVerify);
        LogUtils.d(TAG, "quickCreate => loginType: " + loginType.name() + "|IGGId: " + IGGId
                + "|accesskey: " + accessKey + "|hasBind: " + hasBind + "|timeToVerify(UTC):" + timeToVerify
                + "|thirdPlatformAccessKey:" + session.getThirdPlatformAccessKey()
                + "|thirdPlatformId:" + session.getThirdPlatformId());

        // The first login installs the new object. Later logins copy its fields into the existing
        // one; extras come from the new session, which never had setExtra called, so they become
        // null.
        if (currentSession == null) {
            LogUtils.w(TAG, "quickCreate currentSession is null!!");
            currentSession = session;
        } else {
            String oldIGGId = currentSession.getIGGId();
            LogUtils.d(TAG, "quickCreate update currentSession data");
            currentSession.setLoginType(session.getLoginType());
            currentSession.setIGGId(session.getIGGId());
            currentSession.setAccesskey(session.getAccesskey());
            currentSession.setTimeToVerify(session.getTimeToVerify());
            currentSession.setHasBind(session.isHasBind());
            currentSession.setThirdPlatformId(session.getThirdPlatformId());
            currentSession.setThirdPlatformAccessKey(session.getThirdPlatformAccessKey());
            currentSession.setExtra(session.getExtra());
            // When the account changes, the cached SSO token is dropped so the previous account's
            // token is not handed out.
            if (!session.getIGGId().equals(oldIGGId)) {
                LogUtils.i(TAG, "other IGGID clear ssotoken.");
                currentSession.setSsoToken(null);
            }

            // Other modules are notified on every update after the first login, including when the
            // id stays the same.
            ModulesManager.onIGGIdChange(oldIGGId, IGGId);
        }

        // A login counts as a refresh and restarts the 24-hour interval checked by
        // shouldRefreshSession.
        refreshSessionTimestamp(new Date());

        storeCurrentSession();

        return currentSession;
    }

    /**
     * Requires a non-null current session, which is logged and then written to SessionStorage.
     */
    public synchronized void storeCurrentSession() {
        LogUtils.d(TAG, "storeCurrentSession");
        currentSession.dumpToLogCat();
        //保存到缓存中去
        storeSession(currentSession);
    }

    /**
     * 距离上次刷新session的时间是否达到24小时
     *
     * @return true 需要刷新；false 不需要刷新
     */
    public boolean shouldRefreshSession(Date date) {
        // For example, a last refresh at 0 and a now of 86400000 give an interval of exactly one
        // day, which returns true; one millisecond less returns false.
        long lastRefreshTimestamp = sessionStorage.readLastRefreshSessionTimestamp();
        long nowTimestamp = date.getTime();
        long interval = nowTimestamp - lastRefreshTimestamp;
        // 一天的毫秒数
        if (interval >= 86400000L)
            return true;
        else
            return false;
    }

    public void refreshSessionTimestamp(Date date) {
        sessionStorage.saveLastRefreshSessionTimestamp(date.getTime());
    }

    @Override
    public void onPreInit(Context context) {
        sessionStorage = new SessionStorage(context);

        // The session is expired in response to the service-side expiry notification registered
        // below.
        observer = new IGGNotificationCenter.Observer() {
            @Override
            public void onNotification(IGGNotification notification) {
                LogUtils.d(TAG, "notifySessionExpired");
                notifySessionExpired();
            }
        };
        ModulesManager.notificationCenter().addObserver("service_session_has_been_expired", observer);
    }

    @Override
    public void onInitFinish() {

    }

    /**
     * The session is restored here, so currentSession may still be null until async init has run.
     */
    @Override
    public void onAsyncInit() {
        LogUtils.d(TAG, "从缓存中恢复 Session 数据");
        sharedInstance().restoreAsCurrent();
    }

    @Override
    public void onDestroy() {
        //清空Session生命周期
        currentSession = null;
    }

    @Override
    public void onIGGIdChange(String oldIGGId, String currentIGGId) {
        // The in-memory session is dropped only when it belongs to the old id; stored data is left
        // untouched.
        if (currentSession != null && !oldIGGId.equals(currentIGGId)) {// 需要清除
            if (currentSession.getIGGId().equals(oldIGGId)) {
                currentSession = null;
                LogUtils.d(TAG, "onIGGIdChange");
            }
        }
    }

    @Override
    public void onGameIdChange(String oldGameId, String gameId) {
        // do nothing;
    }

    /**
     * Expires and persists the session first, then posts a notification that carries the session
     * object.
     */
    private void notifySessionExpired() {
        setSessionToExpire();
        ModulesManager.notificationCenter().
                postNotification(
                        new IGGNotification(
                                "session_has_been_expired",
                                currentSession));
    }

    // 改变登录时间至两天前
    private void setSessionToExpire() {
        // 172800000 ms is 48 hours. Setting timeToVerify that far in the past makes
        // isSessionExpired return true right away.
        long expireTime = new Date().getTime() - 172800000; // 2天之前的时间戳
        LogUtils.e(TAG, "expireTime:" + expireTime + " " + DeviceUtil.timestampToUTC(expireTime + ""));
        IGGSession session = IGGSessionManager.sharedInstance().currentSession();
        LogUtils.e(TAG, "session.getTimeToVerify(): " + session.getTimeToVerify());
        if (!TextUtils.isEmpty(expireTime + "")) {
            session.setTimeToVerify(DeviceUtil.timestampToUTC(expireTime + ""));
            IGGSessionManager.sharedInstance().storeCurrentSession();
        }
    }

    private static IGGSessionManager sInstance = null;
    /**
     * Static, so there is one current session per process; onDestroy clears it in memory only, not
     * in storage.
     */
    private static IGGSession currentSession = null;// 当前登录的一个会话

    private SessionStorage sessionStorage;
    private IGGNotificationCenter.Observer observer = null;

    private synchronized void storeSession(IGGSession session) {
        sessionStorage.storeToCache(session);
    }
}
