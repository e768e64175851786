/*
 * Holds one web SSO token with its creation and expiry times and the access key it was requested
 * with, read from a server reply or from its own persisted JSON. toPersistenceJson and
 * createFormPersistenceJson round-trip it through one JSON string, always under "web_sso_token".
 * isValid checks the expiry, given in seconds, against the clock in milliseconds with a
 * five-minute margin.
 */
package com.syvitia.sdk.account.ssotoken;

import android.text.TextUtils;

import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web SSO token from the server's reply, kept with the access key that requested it. Times are in
 * seconds.
 */
public class IGGSSOToken {
    private static final String TAG = "IGGSSOToken";
    /**
     * A server reply may use either token key, but persisted JSON uses only this one.
     */
    private static final String KEY_WEB_SSO_TOKEN = "web_sso_token";
    private static final String KEY_SSO_TOKEN = "sso_token";
    private static final String KEY_CREATE_AT = "created_at";
    private static final String KEY_EXPIRES_AT = "expires_at";
    private static final String KEY_ACCESS_KEY = "access_key";
    /**
     * A token counts as expired five minutes before its real expiry.
     */
    private static final long EXPIRES_OFFSET = 5 * 60 * 1000;

    private String ssoToken;
    private long createAt;
    /**
     * Seconds since the epoch, as the server sends them; it stays 0 when absent, which makes
     * isValid false.
     */
    private long expiresAt;
    /**
     * Null when the persisted JSON has no access key.
     */
    private final String accessKey;

    public IGGSSOToken(String accessKey) {
        this.accessKey = accessKey;
    }

    /**
     * Reads the reply's data object; the token is under "sso_token" or "web_sso_token".
     */
    public static IGGSSOToken createFormJson(String accessKey, JSONObject jsonObject) throws JSONException {
        IGGSSOToken token = new IGGSSOToken(accessKey);
        if (!jsonObject.isNull(KEY_WEB_SSO_TOKEN)) {
            token.ssoToken = jsonObject.getString(KEY_WEB_SSO_TOKEN);
        }
        // When both keys are present, "sso_token" is read last and wins.
        if (!jsonObject.isNull(KEY_SSO_TOKEN)) {
            token.ssoToken = jsonObject.getString(KEY_SSO_TOKEN);
        }
        // A missing or null time is left at 0.
        if (!jsonObject.isNull(KEY_CREATE_AT)) {
            token.createAt = jsonObject.getLong(KEY_CREATE_AT);
        }
        if (!jsonObject.isNull(KEY_EXPIRES_AT)) {
            token.expiresAt = jsonObject.getLong(KEY_EXPIRES_AT);
        }
        return token;
    }

    /**
     * Inverse of toPersistenceJson; null for empty or unparsable text.
     */
    public static IGGSSOToken createFormPersistenceJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            IGGSSOToken token = new IGGSSOToken(jsonObject.isNull(KEY_ACCESS_KEY) ? null : jsonObject.getString(KEY_ACCESS_KEY));
            if (!jsonObject.isNull(KEY_WEB_SSO_TOKEN)) {
                token.ssoToken = jsonObject.getString(KEY_WEB_SSO_TOKEN);
            }
            // optLong gives 0 for a missing or non-numeric time instead of throwing.
            token.createAt = jsonObject.optLong(KEY_CREATE_AT);
            token.expiresAt = jsonObject.optLong(KEY_EXPIRES_AT);
            return token;
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
            return null;
        }
    }

    public String toPersistenceJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Always written under "web_sso_token", the only token key the persisted reader looks
            // at, whichever key the server used; a null value leaves that key out.
            jsonObject.put(KEY_WEB_SSO_TOKEN, ssoToken);
            jsonObject.put(KEY_CREATE_AT, createAt);
            jsonObject.put(KEY_EXPIRES_AT, expiresAt);
            jsonObject.put(KEY_ACCESS_KEY, accessKey);
            return jsonObject.toString();
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
            // An empty result reads back as null through createFormPersistenceJson.
            return "";
        }
    }

    /**
     * False when the token is empty or expires within five minutes.
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(ssoToken)) {
            return false;
        }
        // expiresAt is in seconds, so it is scaled to milliseconds. For example, expiresAt
        // 1,000,000 s is 1,000,000,000 ms, and the token stays valid until the clock reaches
        // 999,700,000 ms.
        return System.currentTimeMillis() + EXPIRES_OFFSET <= expiresAt * 1000;
    }

    public String getSsoToken() {
        return ssoToken;
    }

    public long getExpiresAt() {
        return expiresAt;
    }
}
