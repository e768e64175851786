/*
 * Parses a JSON object string and returns null instead of throwing when parsing fails.
 */
package com.syvitia.wrapper.unity;

import org.json.JSONObject;

public class JSONObjectHelper {

    public static JSONObject create(String jsonStr) {
        try {
            return new JSONObject(jsonStr);
        } catch (Exception e) {
            return null;
        }
    }
}
