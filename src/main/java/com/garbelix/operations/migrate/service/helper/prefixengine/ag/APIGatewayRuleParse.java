/*
 * Turns the api_gateway object of the metadata into a ServerListModelLinkImpl holding the rule
 * mode, the update time and a LinkInfo list built from the sal array. The model is created with
 * the context and this rule's file name, which it persists with.
 */
package com.garbelix.operations.migrate.service.helper.prefixengine.ag;

import android.content.Context;

import com.garbelix.operations.migrate.service.helper.prefixengine.IServerListModel;
import com.garbelix.operations.migrate.service.helper.prefixengine.LinkInfo;
import com.garbelix.operations.migrate.service.helper.prefixengine.RuleParse;
import com.garbelix.operations.migrate.service.helper.prefixengine.RuleType;
import com.garbelix.operations.migrate.service.helper.prefixengine.SALRuleMode;
import com.garbelix.operations.migrate.service.helper.prefixengine.ServerListModelLinkImpl;
import com.garbelix.operations.migrate.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the API gateway server list from the metadata:
 * {"api_gateway": {"sal_rule_mode": "GENERAL"|"PICK_OVER", "updated_at": "...",
 * "sal": [{"prefix": "https://...", "timeout": 5000} or "https://...", ...]}}.
 * The pick of a PICK_OVER list is kept in the SharedPreferences file "OPS_api_gateway".
 */
public class APIGatewayRuleParse implements RuleParse {

    public static final String TAG = "APIGatewayRuleParse";
    /**
     * Built from the rule's own name, so it follows RuleType.APIGATEWAY's name.
     */
    public static final String PERSISTENT_FILE_NAME = "OPS_" + RuleType.APIGATEWAY.getName();

    public Context context;

    public APIGatewayRuleParse(Context context) {
        this.context = context;
    }

    @Override
    public IServerListModel parse(JSONObject metaData) {
        // optJSONObject gives null both when the key is absent and when its value is not an
        // object, so both cases return null here.
        JSONObject rule = metaData.optJSONObject(RuleType.APIGATEWAY.getName());
        if (rule == null) {
            Log.w(TAG, "no api gateway rule in the metadata.");
            return null;
        }
        ServerListModelLinkImpl model = new ServerListModelLinkImpl(context, PERSISTENT_FILE_NAME);
        // Only a case-insensitive PICK_OVER changes the mode; a missing, empty or unknown value
        // leaves the mode the model was built with.
        if (SALRuleMode.PICK_OVER.name().equalsIgnoreCase(rule.optString("sal_rule_mode"))) {
            model.setSalRuleMode(SALRuleMode.PICK_OVER);
        }
        // A missing updated_at becomes an empty string, never null.
        model.setUpdatedAt(rule.optString("updated_at", ""));
        List<LinkInfo> links = new ArrayList<>();
        JSONArray sal = rule.optJSONArray("sal");
        if (sal != null) {
            // Each element is read by kind: an object gives prefix and timeout, a JSON null is
            // dropped, anything else is taken as a bare prefix string. Example: ["p1", null,
            // {"prefix": "p2"}] gives two links, the second with UNDEFINED_TIMEOUT. An object
            // without a prefix gives an empty prefix, which APIGatewayURLBuilder later skips.
            for (int i = 0; i < sal.length(); i++) {
                JSONObject link = sal.optJSONObject(i);
                if (link != null) {
                    links.add(new LinkInfo(link.optString("prefix"), link.optLong("timeout", LinkInfo.UNDEFINED_TIMEOUT)));
                } else if (!sal.isNull(i)) {
                    links.add(new LinkInfo(sal.optString(i)));
                }
            }
        }
        // Set even when sal is missing or empty, so the returned model holds a list rather than
        // null.
        model.setSal(links);
        return model;
    }
}
