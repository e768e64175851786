/*
 * Parses the configuration JSON string once, in the constructor, into a Family and an Apis;
 * callers then check isFamilyConfDataError before using the getters. Parsing stops early and
 * leaves both fields null when the string is empty, is not valid JSON, or carries a version other
 * than VERSION.
 */
package com.garbelix.operations.migrate.bean.conf;

import android.text.TextUtils;

import com.garbelix.operations.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取动态配置.解析JSON
 */
public class FamilyConf {
    public static final String TAG = "FamilyConf";
    /**
     * Compared as a string with the "version" inside the "_" object: {"_":{"version":"1"}} passes,
     * while any other value, or a missing "_" or "version", is rejected.
     */
    public static final String VERSION = "1";

    public Family family;
    public Apis apis;


    public FamilyConf(String json) {
        if (!TextUtils.isEmpty(json)) {
            LogUtils.d(TAG, "create FamilyConf ,json is : " + json);
            try {
                JSONObject jsonObject = new JSONObject(json);
                //后期版本变更，此处更新
                if (!verifyVersion(jsonObject)) {
                    return;
                }
                // Each section is optional at this level; a missing section, or a sub-parser
                // returning null, leaves that field null. If "family" is not an object, the
                // exception skips the "system" step as well.
                if (!jsonObject.isNull("family")) {
                    family = Family.createFamily(jsonObject.getJSONObject("family"));
                }
                // The "system" object is passed whole to Apis.createApis, which looks for its own
                // nested "apis" key.
                if (!jsonObject.isNull("system")) {
                    apis = Apis.createApis(jsonObject.getJSONObject("system"));
                }
            } catch (JSONException e) {
                LogUtils.e(TAG, "JSONException", e);
            }
        } else {
            LogUtils.e(TAG, "json is null.");
        }
    }

    private boolean verifyVersion(JSONObject json) {
        try {
            if (json.isNull("_")) {
                return false;
            }
            JSONObject _json = json.getJSONObject("_");
            if (_json.isNull("version")) {
                return false;
            }
            String version = _json.getString("version");
            LogUtils.d(TAG, "VERSION" + VERSION + " ;parse version: " + version);
            if (VERSION.equals(version)) {
                return true;
            } else {
                LogUtils.e(TAG, "verifyVersion error;parse version:" + version);
                return false;
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "verifyVersion JSONException", e);
            return false;
        }
    }

    public Apis getApis() {
        return apis;
    }

    public Family getFamily() {
        return family;
    }

    /**
     * True when either part is missing, so a usable config needs both the "family" and the
     * "system" sections to parse.
     */
    public boolean isFamilyConfDataError() {
        if (getFamily() == null) {
            return true;
        }
        return getApis() == null;
    }

    /* 下面方法为设置属性值，由Json字符串转换bean时用到，外部禁止调用 */
    public void setApis(Apis apis) {
        this.apis = apis;
    }

    public void setFamily(Family family) {
        this.family = family;
    }
}
