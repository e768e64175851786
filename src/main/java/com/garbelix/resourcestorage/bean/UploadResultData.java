/*
 * Parses the JSON result of an image upload into one object. resource_id, key and status are
 * required: if any is missing or JSON null, create logs it and returns null. payload and review
 * are optional, and review stays false when absent. A JSONException while reading also yields
 * null, so callers get either a filled object or null.
 */
package com.garbelix.resourcestorage.bean;

import com.garbelix.operations.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片上传 返回结果
 */
public class UploadResultData {

    public final static String TAG = "UploadResultData";
    public String key;
    public String payload;
    public String resourceId;
    public String status;
    public boolean review;

    public static UploadResultData create(JSONObject json) {

        // Built before validation and discarded whenever a required field is missing.
        UploadResultData data = new UploadResultData();
        try {

            if (json.isNull("resource_id")) {
                LogUtils.e(TAG, "resource_id is null");
                return null;
            } else {
                data.setResourceId(json.getString("resource_id"));
            }

            // A null payload is only logged and leaves payload unset.
            if (json.isNull("payload")) {
                LogUtils.e(TAG, "payload is null");
            } else {
                data.setPayload(json.getString("payload"));
            }

            if (json.isNull("key")) {
                LogUtils.e(TAG, "key is null");
                return null;
            } else {
                data.setKey(json.getString("key"));
            }

            if (json.isNull("status")) {
                LogUtils.e(TAG, "status is null");
                return null;
            } else {
                data.setStatus(json.getString("status"));
            }

            // Read only when present; a value that is not a boolean throws JSONException, so the
            // whole result becomes null rather than review defaulting to false.
            if (!json.isNull("review")) {
                data.setReview(json.getBoolean("review"));
            }
            return data;

        } catch (JSONException e) {
            // Any field read that fails ends here, and the partly filled object is dropped.
            LogUtils.e(TAG, "JSONException", e);
        }
        return null;
    }

    public String getKey() {
        return key;
    }

    public String getPayload() {
        return payload;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getStatus() {
        return status;
    }

    public boolean isReview() {
        return review;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setReview(boolean review) {
        this.review = review;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
