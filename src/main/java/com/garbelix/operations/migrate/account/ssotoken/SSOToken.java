/*
 * Holds a web SSO token together with its creation time, its expiry time and the access key it was
 * issued for, and converts it to and from JSON. Three factories read three different shapes. The
 * first reads the flat data object of a token response, the second a response that nests the token
 * under sso_token, and the third the flat string written by toPersistenceJson. isValid treats
 * expiresAt as seconds and accepts a token only when it is non-empty and outside the expiry
 * margin.
 */
package com.garbelix.operations.migrate.account.ssotoken;

import android.text.TextUtils;

import com.garbelix.operations.migrate.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SSOToken {
    public final static String TAG = "SSOToken";
    public final static String KEY_WEB_SSO_TOKEN = "web_sso_token";
    public final static String KEY_CREATE_AT = "created_at";
    public final static String KEY_EXPIRES_AT = "expires_at";
    public final static String KEY_ACCESS_KEY = "access_key";

    /**
     * Safety margin of 5 * 60 * 1000 = 300000 ms, so a token counts as expired five minutes before
     * its expiry time.
     */
    public final static long EXOIRES_OFFSET = 5 * 60 * 1000;

    public String ssoToken;
    public long createAt;
    /**
     * Read as seconds by isValid; it stays 0 when the JSON lacks the key, which makes the token
     * invalid.
     */
    public long expiresAt;
    public String accessKey;

    public SSOToken(String accessKey) {
        this.accessKey = accessKey;
    }

    /**
     * Keys that are missing or null in the JSON leave the field at its default. sso_token is read
     * after web_sso_token, so it wins when both exist. A non-numeric time value throws
     * JSONException to the caller.
     */
    public static SSOToken createFormJson(String accessKey, JSONObject jsonObject) throws JSONException {
        try {
            SSOToken ssoToken = new SSOToken(accessKey);
            {
                if (!jsonObject.isNull(KEY_WEB_SSO_TOKEN)) {
                    ssoToken.setSsoToken(jsonObject.getString(KEY_WEB_SSO_TOKEN));
                }

                if (!jsonObject.isNull("sso_token")) {
                    ssoToken.setSsoToken(jsonObject.getString("sso_token"));
                }

                if (!jsonObject.isNull(KEY_CREATE_AT)) {
                    ssoToken.setCreateAt(jsonObject.getLong(KEY_CREATE_AT));
                }

                if (!jsonObject.isNull(KEY_EXPIRES_AT)) {
                    ssoToken.setExpiresAt(jsonObject.getLong(KEY_EXPIRES_AT));
                }
            }

            return ssoToken;
        } catch (JSONException e) {
            throw e;
        }
    }

    /**
     * Expects the token as an object under sso_token, with the value under token. If sso_token is
     * absent, the result carries only the access key. A parse error gives null instead of
     * throwing.
     */
    public static SSOToken createFormJsonForAccessKeyReponse(String accessKey, JSONObject jsonObject) {
        try {
            SSOToken ssoToken = new SSOToken(accessKey);
            {
                if (!jsonObject.isNull("sso_token")) {
                    JSONObject tokenObject = jsonObject.getJSONObject("sso_token");

                    if (!tokenObject.isNull("token")) {
                        ssoToken.setSsoToken(tokenObject.getString("token"));
                    }

                    if (!tokenObject.isNull(KEY_CREATE_AT)) {
                        ssoToken.setCreateAt(tokenObject.getLong(KEY_CREATE_AT));
                    }

                    if (!tokenObject.isNull(KEY_EXPIRES_AT)) {
                        ssoToken.setExpiresAt(tokenObject.getLong(KEY_EXPIRES_AT));
                    }
                }
            }

            return ssoToken;
        } catch (JSONException e) {
            Log.e(TAG, "", e);
            return null;
        }
    }

    /**
     * Reverses toPersistenceJson: null or empty input gives null, including the empty string that
     * method returns on failure, and so does unparsable JSON.
     */
    public static SSOToken createFormPersistenceJson(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            {
                String accessKey = null;
                if (!jsonObject.isNull(KEY_ACCESS_KEY)) {
                    accessKey = jsonObject.getString(KEY_ACCESS_KEY);
                }

                SSOToken ssoToken = new SSOToken(accessKey);
                {
                    if (!jsonObject.isNull(KEY_WEB_SSO_TOKEN)) {
                        ssoToken.setSsoToken(jsonObject.getString(KEY_WEB_SSO_TOKEN));
                    }

                    if (!jsonObject.isNull(KEY_CREATE_AT)) {
                        ssoToken.setCreateAt(jsonObject.getLong(KEY_CREATE_AT));
                    }

                    if (!jsonObject.isNull(KEY_EXPIRES_AT)) {
                        ssoToken.setExpiresAt(jsonObject.getLong(KEY_EXPIRES_AT));
                    }
                }

                return ssoToken;
            }
        } catch (JSONException e) {
            Log.e(TAG, "", e);
            return null;
        }
    }

    public long getCreateAt() {
        return createAt;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public String getSsoToken() {
        return ssoToken;
    }

    public boolean isValid() {
        if (TextUtils.isEmpty(ssoToken)) {
            Log.d(TAG, "SSO Token is null");
            return false;
        }

        // Example: expiresAt 1000 s is 1,000,000 ms; at a clock of 700,001 ms the sum is
        // 1,000,001, which exceeds it, so the token is already treated as expired.
        if ((System.currentTimeMillis() + EXOIRES_OFFSET) > (expiresAt * 1000)) {
            // expired
            Log.d(TAG, "SSO Token is overdued");
            return false;
        }

        return true;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setSsoToken(String ssoToken) {
        this.ssoToken = ssoToken;
    }

    public String  toPersistenceJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            {
                // JSONObject.put drops the key when the value is null, so a token without a token
                // string or access key is written without that key; the reader's isNull checks
                // accept this.
                jsonObject.put(KEY_WEB_SSO_TOKEN, ssoToken);
                jsonObject.put(KEY_CREATE_AT, createAt);
                jsonObject.put(KEY_EXPIRES_AT, expiresAt);

                jsonObject.put(KEY_ACCESS_KEY, this.accessKey);
            }

            return jsonObject.toString();
        } catch (JSONException e) {
            Log.e(TAG, "", e);

            return "";
        }
    }
}
