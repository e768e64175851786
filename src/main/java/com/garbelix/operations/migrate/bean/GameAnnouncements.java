/*
 * Wraps an announcement JSON object and looks up string values in it by dot-separated paths. It
 * also carries three announcement strings that are set and read separately from that object.
 */
package com.garbelix.operations.migrate.bean;

import android.text.TextUtils;

import com.garbelix.operations.migrate.utils.Log;

import org.json.JSONObject;

public class GameAnnouncements {
    public final static String TAG = "GameAnnouncements";
    public String onLogin;
    public String update;
    public String mandatoryUpdate;

    public JSONObject messageJsonObject;

    public GameAnnouncements(JSONObject jsonObject) {
        messageJsonObject = jsonObject;
    }

    /**
     * Walks the path one key at a time: for rule a.b.c it descends into a, then b, and returns the
     * string under c. A missing or null key logs a warning and gives null. A non-object value
     * partway along, or a null root, throws; the exception is caught and the result is also null.
     */
    public String getCustomized(String rule) {
        try {
            if (TextUtils.isEmpty(rule)) {
                return null;
            }

            String[] keys = rule.split("\\.");
            if (keys.length > 0) {
                JSONObject jsonObject = messageJsonObject;
                for (int i = 0; i < keys.length;) {
                    String key = keys[i];
                    if (jsonObject.isNull(key)) {
                        Log.w(TAG, "unknow part:" + key + ", please check Customized rule:" + rule);
                        return null;
                    }

                    ++i;
                    if (i >= keys.length) {
                        return jsonObject.getString(key);
                    }

                    jsonObject = jsonObject.getJSONObject(key);
                }

                return null;
            } else {
                if (!messageJsonObject.isNull(rule)) {
                    return messageJsonObject.getString(rule);
                }
            }
        } catch (Exception ex) {
            Log.w(TAG, "", ex);
        }
        return null;
    }

    public String getMandatoryUpdate() {
        return mandatoryUpdate;
    }

    public String getOnLogin() {
        return onLogin;
    }

    public String getUpdate() {
        return update;
    }

    public void setMandatoryUpdate(String mandatoryUpdate) {
        this.mandatoryUpdate = mandatoryUpdate;
    }

    public void setOnLogin(String onLogin) {
        this.onLogin = onLogin;
    }

    public void setUpdate(String update) {
        this.update = update;
    }
}
