/*
 * Builds the API prefix list from the "system" object of the config JSON. It descends into that
 * object's "apis" object and reads its "prefixes" array.
 */
package com.garbelix.operations.migrate.bean.conf;

import com.garbelix.operations.migrate.utils.JsonParserUtils;
import com.garbelix.operations.utils.LogUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Apis {
    public static final String TAG = "Apis";
    public List<String> prefixes;//家族链接

    /**
     * Returns null, after logging, when "apis" or "prefixes" is absent or JSON null, or when
     * reading them throws. A non-null result therefore always came from an input with a "prefixes"
     * key present.
     */
    public static Apis createApis(JSONObject json) {
        Apis apis = new Apis();
        try {
            if (json.isNull("apis")) {
                LogUtils.e(TAG, "apis is null");
                return null;
            }
            JSONObject apiJson = json.getJSONObject("apis");
            if (apiJson.isNull("prefixes")) {
                LogUtils.e(TAG, "prefixes is null");
                return null;
            }
            apis.setPrefixes(JsonParserUtils.getStringListFromJson(apiJson, "prefixes"));
        } catch (JSONException e) {
            LogUtils.e(TAG, "createApis JSONException", e);
            return null;
        }
        return apis;
    }

    public List<String> getPrefixes() {
        return prefixes;
    }

    /* 下面方法为设置属性值，由Json字符串转换bean时用到，外部禁止调用 */
    public void setPrefixes(List<String> prefixes) {
        this.prefixes = prefixes;
    }
}
