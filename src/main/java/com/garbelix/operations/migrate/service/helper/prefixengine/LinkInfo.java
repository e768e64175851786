/*
 * Holds one service URL prefix and an optional timeout, and converts it to and from a JSON string
 * with the keys "prefix" and "timeout" so it can be stored as text. toPersistenceData writes both
 * fields, and createFromData reads them back into a new instance. Two instances are equal only
 * when both prefix and timeout match.
 */
package com.garbelix.operations.migrate.service.helper.prefixengine;

import com.garbelix.operations.migrate.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkInfo {
    public static final String TAG = "LinkInfo";
    private static final String CONST_PREFIX = "prefix";
    private static final String CONST_TIMEOUT = "timeout";
    /**
     * Marks a link with no timeout; the one-argument constructor uses it.
     */
    public static final long UNDEFINED_TIMEOUT = -1;

    /**
     * URL prefix of a service.
     */
    public String prefix;

    /**
     * Timeout of the link, {@link #UNDEFINED_TIMEOUT} if not set.
     */
    public long timeout;


    public LinkInfo(String prefix) {
        this.prefix = prefix;
        this.timeout = UNDEFINED_TIMEOUT;
    }

    public LinkInfo(String prefix, long timeout) {
        this.prefix = prefix;
        this.timeout = timeout;
    }

    /**
     * Both keys are required: a missing key or text that is not JSON (including an empty string)
     * throws JSONException, which is logged and turns into a null result, so callers must check
     * for null.
     */
    public static LinkInfo createFromData(String data) {
        LinkInfo info = new LinkInfo("");
        try {
            JSONObject json = new JSONObject(data);
            info.prefix = json.getString(CONST_PREFIX);
            info.timeout = json.getLong(CONST_TIMEOUT);
            return info;
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || LinkInfo.class != obj.getClass()) {
            return false;
        }
        LinkInfo linkInfo = (LinkInfo) obj;
        // Timeout takes part in equality, so ("a", -1) and ("a", 5000) are different links even
        // though they share a prefix.
        return timeout == linkInfo.timeout && prefix.equals(linkInfo.prefix);
    }

    public String getPrefix() {
        return prefix;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * The output, e.g. {"prefix":"a","timeout":-1}, is the format createFromData expects.
     */
    public String toPersistenceData() {
        JSONObject json = new JSONObject();
        try {
            json.put(CONST_PREFIX, prefix);
            json.put(CONST_TIMEOUT, timeout);
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return "LinkInfo{" +
                "prefix='" + prefix + '\'' +
                ", timeout=" + timeout +
                '}';
    }
}
