/*
 * Builds a Family from the "family" object of the config JSON: the "id_alias" string plus the two
 * host strings inside the nested "domain" object. All parsing happens once in createFamily; the
 * setters only fill fields.
 */
package com.garbelix.operations.migrate.bean.conf;

import com.garbelix.operations.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Family {
    public static final String TAG = "Family";
    public String idAlias; //家族名称
    public String generalDomain; //域名
    public String webDomain; //域名

    /**
     * Example: {"id_alias":"a","domain":{"web":"w"}} yields idAlias "a", webDomain "w" and a null
     * generalDomain.
     */
    public static Family createFamily(JSONObject json) {
        Family family = new Family();
        try {
            if (json.isNull("id_alias")) {
                LogUtils.e(TAG, "prefixes is null");
                return null;
            }
            family.setIdAlias(json.getString("id_alias"));
            // A missing "domain" rejects the whole object, while a missing "web" or "general"
            // inside it only leaves that one field null.
            if (json.isNull("domain")) {
                LogUtils.e(TAG, "domain is null");
                return null;
            }
            JSONObject domainJson = json.getJSONObject("domain");
            if (domainJson.isNull("web")) {
                LogUtils.e(TAG, "web is null");
            } else {
                family.setWebDomain(domainJson.getString("web"));
            }

            if (!domainJson.isNull("general")) {
                family.setGeneralDomain(domainJson.getString("general"));
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "createFamily JSONException", e);
            return null;
        }
        return family;
    }


    public String getGeneralDomain() {
        return generalDomain;
    }

    public String getIdAlias() {
        return idAlias;
    }

    public String getWebDomain() {
        return webDomain;
    }

    /* 下面方法为设置属性值，由Json字符串转换bean时用到，外部禁止调用 */
    public void setGeneralDomain(String generalDomain) {
        this.generalDomain = generalDomain;
    }

    public void setIdAlias(String idAlias) {
        this.idAlias = idAlias;
    }

    public void setWebDomain(String webDomain) {
        this.webDomain = webDomain;
    }
}
