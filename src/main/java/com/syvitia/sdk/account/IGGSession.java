/*
 * Holds the state of one login: login type, IGG id, access key with its UTC expiry string, bind
 * state, third-party ids, extras and a cached web SSO token. Most accessors synchronize on the
 * instance, and the string setters store "" in place of null. A session counts as valid when its
 * login type is not NONE and its access key is non-empty. It counts as expired once the device
 * clock reaches timeToVerify. requestSSOTokenForWeb returns the cached token while it is valid;
 * otherwise it fetches a new one with the access key, caches it and has IGGSessionManager persist
 * the current session, falling back to any cached token if the fetch fails.
 */
package com.syvitia.sdk.account;

import android.text.TextUtils;

import com.syvitia.sdk.account.service.IGGSessionServiceAGImpl;
import com.syvitia.sdk.account.service.RequestSSOTokenListener;
import com.syvitia.sdk.account.ssotoken.IGGSSOToken;
import com.syvitia.sdk.error.IGGErrorCodeMaps;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.utils.common.eventcollection.SDKEventHelper;
import com.syvitia.util.LogUtils;
import com.syvitia.wrapper.sdk.IGGSDKConstant;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/***
 * 登录对象
 */
public class IGGSession {

    public static final String TAG = "IGGSession";
    public IGGSession() {
        LogUtils.d(TAG, "Session " + hashCode() + " create");
    }

    /**
     * The access key must have been set before this is called, because equals is invoked on it
     * directly.
     */
    public boolean isValid() {
        LogUtils.i(TAG, "In isAcceptable");
        boolean isValid =
                (this.loginType != IGGSDKConstant.IGGLoginType.NONE) && !(this.accessKey.equals(""));

        if (isValid) {
            LogUtils.i(TAG, "Session is valid");
        } else {
            LogUtils.w(TAG, "Session is invalid");
        }

        LogUtils.i(TAG, "Out isAcceptable");
        return isValid;
    }

    /**
     * Expired when the current time is at or past timeToVerify, parsed as "yyyy-MM-dd HH:mm:ss" in
     * UTC; an empty or unparsable value counts as not expired.
     */
    public boolean isSessionExpired() {
        try {
            String timeToVerify = this.getTimeToVerify();
            // An empty timeToVerify, as quickCreate stores when no expiry is given, skips the
            // check and counts as not expired.
            if (!TextUtils.equals("", timeToVerify)) {
                Date currentDate = new Date();
                SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                // timeToVerify is stored in UTC, so it is parsed in UTC before being compared with
                // the device's current epoch time.
                utc.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date accessKeyExpireDate = utc.parse(timeToVerify);
                if (currentDate.getTime() >= accessKeyExpireDate.getTime()) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any parse failure is logged, and the method falls through to "not expired".
            LogUtils.e(TAG, "", e);
        }

        return false;
    }

    public synchronized String getAccesskey() {
        return this.accessKey;
    }

    public synchronized void setAccesskey(String accesskey) {
        // A null argument is stored as "", which keeps isValid's equals call and the URL builders
        // away from null.
        this.accessKey = null == accesskey ? "" : accesskey;
    }

    public synchronized String getTimeToVerify() {
        return this.timeToVerify;
    }

    public synchronized void setTimeToVerify(String timeToVerify) {
        this.timeToVerify = null == timeToVerify ? "" : timeToVerify;
    }

    public synchronized boolean isHasBind() {
        return this.hasBind;
    }

    public synchronized void setHasBind(boolean hasBind) {
        this.hasBind = hasBind;
    }

    public synchronized IGGSDKConstant.IGGLoginType getLoginType() {
        return loginType;
    }

    public synchronized void setLoginType(IGGSDKConstant.IGGLoginType loginType) {
        this.loginType = loginType;
    }

    public synchronized String getIGGId() {
        return IGGId;
    }

    public synchronized void setIGGId(String IGGId) {
        this.IGGId = null == IGGId ? "" : IGGId;
    }

    public synchronized String getThirdPlatformId() {
        return thirdPlatformId;
    }

    public synchronized void setThirdPlatformId(String thirdPlatformId) {
        this.thirdPlatformId = null == thirdPlatformId ? "" : thirdPlatformId;
    }

    @Deprecated
    public synchronized String getThirdPlatformAccessKey() {
        return thirdPlatformAccessKey;
    }

    @Deprecated
    public synchronized void setThirdPlatformAccessKey(String thirdPlatformAccessKey) {
        this.thirdPlatformAccessKey = null == thirdPlatformAccessKey ? "" : thirdPlatformAccessKey;
    }

    /**
     * Returns the stored map reference itself, so changes made by a caller show up in the session.
     */
    public synchronized Map<String, String> getExtra() {
        return extras;
    }

    public synchronized void setExtra(Map<String, String> extras) {
        this.extras = extras;
    }

    public synchronized void dumpToLogCat() {
        LogUtils.i(TAG, "Session loginType: " + this.loginType);
        LogUtils.i(TAG, "Session IGG Id: " + this.IGGId);
        LogUtils.i(TAG, "Session accessKey: " + this.accessKey);
        LogUtils.i(TAG, "Session accessKey timeToVerify: " + this.timeToVerify);
        LogUtils.i(TAG, "Session bind state: " + this.hasBind);
        LogUtils.i(TAG, "Session thirdPlatformId: " + this.thirdPlatformId);
        LogUtils.i(TAG, "Session thirdPlatformAccessKey: " + this.thirdPlatformAccessKey);
    }

    /**
     * IGGSessionManager sets this to null when the IGG id changes, which forces the next web
     * request to fetch a fresh token.
     */
    public void setSsoToken(IGGSSOToken ssoToken) {
        this.ssoToken = ssoToken;
    }

    public IGGSSOToken getSsoToken() {
        return ssoToken;
    }

    public synchronized void requestSSOTokenForWeb(final String source, final IGGRequestSSOTokenForWebListener listener) {
        // A cached token is returned without any request only while isValid holds. An invalid one
        // stays cached so it can be used as the fallback below.
        if (ssoToken != null) {
            LogUtils.d(TAG,"Web SSO Token memory cache exist.");
            if (ssoToken.isValid()) {
                LogUtils.d(TAG, "cached Web SSO Token is valid. ExpiresAt:"+ssoToken.getExpiresAt());
                listener.onComplete(IGGException.noneException(), ssoToken.getSsoToken());
                return;
            }
        }

        IGGSessionServiceAGImpl sessionService = new IGGSessionServiceAGImpl();
        // The request is made with the access key as it is at this moment.
        sessionService.requestSSOToken(accessKey, new RequestSSOTokenListener() {
            @Override
            public void onFinished(IGGException exception, IGGSSOToken token) {
                if (exception.isOccurred()) {
                    // 请求失败时若有缓存的Token则继续使用
                    if(ssoToken != null && !TextUtils.isEmpty(ssoToken.getSsoToken())){
                        listener.onComplete(IGGException.noneException(), ssoToken.getSsoToken());
                        SDKEventHelper.Companion.logSSOTokenFailedEvent(exception, source);
                    }else{
                        listener.onComplete(IGGException.createException(exception, IGGErrorCodeMaps.REQUEST_SSO_TOKEN_MAP, "115004"), null);
                    }
                } else {
                    // The new token is cached first, and then the manager persists its current
                    // session, so the token survives a restart.
                    IGGSession.this.ssoToken = token;
                    IGGSessionManager.sharedInstance().storeCurrentSession();
                    listener.onComplete(IGGException.noneException(), IGGSession.this.ssoToken.getSsoToken());
                }
            }
        });
    }

    /**
     * Each field is null until its setter runs; quickCreate sets all of them except extras.
     */
    private IGGSDKConstant.IGGLoginType loginType;
    private String IGGId;
    private String accessKey;
    private String timeToVerify;
    private boolean hasBind;
    private String thirdPlatformId;
    private String thirdPlatformAccessKey;
    private Map<String, String> extras;

    private IGGSSOToken ssoToken;

    /**
     * The token is null when the exception reports a failure.
     */
    public interface IGGRequestSSOTokenForWebListener {
        void onComplete(IGGException exception, String token);
    }

}
