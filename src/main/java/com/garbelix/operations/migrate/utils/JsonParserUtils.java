package com.garbelix.operations.migrate.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Small helpers for reading JSON.
 */
public class JsonParserUtils {

    /**
     * The strings of the array under key; an empty list when the key is missing.
     */
    public static List<String> getStringListFromJson(JSONObject json, String key) throws JSONException {
        List<String> list = new ArrayList<>();
        // isNull is true for a missing key and for a JSON null value, so either gives an empty
        // list; a non-array value throws.
        if (json == null || json.isNull(key)) {
            return list;
        }
        JSONArray array = json.getJSONArray(key);
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }
}
