/*
 * Builds the JSON developer payload that goes with a store purchase. generateInAppItemPayload
 * fills an instance from an IGGPaymentPayload or, when that is null, from the configured game
 * delegate's character and server, then sets the order type and serialises through toJSONObject.
 * generateSubItemPayload wraps that string in an outer object beside the user and game ids. Fields
 * are plain mutable state that toJSONObject reads at call time, so every setter must run before
 * serialising.
 */
package com.syvitia.sdk.payment.bean;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGGameDelegate;
import com.syvitia.wrapper.sdk.IGGSDKConstant;
import com.syvitia.sdk.bean.IGGCharacter;
import com.syvitia.sdk.bean.IGGServerInfo;
import com.syvitia.util.LogUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGGatewayPayload {

    private static final String TAG = IGGGatewayPayload.class.getSimpleName();
    /**
     * Written to pm_type for every order type other than FRAUD_REPAY, including a null order type.
     */
    public static final String NORMAL_ORDER_TYPE = "1";
    /**
     * Written to pm_type only for FRAUD_REPAY orders, which are also the only ones that get rmid
     * set.
     */
    public static final String FRAUD_REPAY_ORDER_TYPE = "5";

    /**
     * Stays 0 when neither the payment payload nor the delegate's server info supplies a value.
     */
    private int serverId;
    private String characterId;
    private String iggId;
    private String itemId;
    /**
     * 1: 正常订单
     * 5: 恶意退款请求后的补单
     */
    private String orderType;
    private String rmId;

    /**
     * Extra pairs written at the top level of the JSON after the fixed keys, so a custom key such
     * as u_id overwrites the fixed value.
     */
    private Map<String, String> customInfo;

    /**
     * Builds a new object on each call: fixed keys first, then customInfo entries, so the result
     * always reflects the current field values.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {

            json.put("u_id", iggId);
            json.put("server_id", serverId);
            json.put("cha_id", characterId);
            json.put("game_item_id", itemId);
            json.put("pm_type", orderType);
            json.put("rmid", rmId);
            if (customInfo != null && customInfo.size() > 0) {
                for (String key : customInfo.keySet()) {
                    json.put(key, customInfo.get(key));
                }
            }

        } catch (JSONException e) {
            // On a JSONException the partly filled object is still returned below, and every field
            // is logged so the failing value can be found.
            LogUtils.e(TAG, "", e);
            LogUtils.e(TAG, "failed to toJson:");
            LogUtils.e(TAG, "IGGId: " + iggId);
            LogUtils.e(TAG, "serverId: " + serverId);
            LogUtils.e(TAG, "characterId: " + characterId);
            LogUtils.e(TAG, "itemId: " + itemId);
            LogUtils.e(TAG, "orderType: " + orderType);
            LogUtils.e(TAG, "rmid: " + rmId);
            if (customInfo != null && customInfo.size() > 0) {
                for (String key : customInfo.keySet()) {
                    LogUtils.e(TAG, key + ": " + customInfo.get(key));
                }
            }
        }

        return json;
    }

    public String toJson() {
        return toJSONObject().toString();
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getCharacterId() {
        return characterId;
    }

    public void setCharacterId(String characterId) {
        this.characterId = characterId;
    }

    public String getIggId() {
        return iggId;
    }

    public void setIggId(String iggId) {
        this.iggId = iggId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getRmId() {
        return rmId;
    }

    public void setRmId(String rmId) {
        this.rmId = rmId;
    }

    public Map<String, String> getCustomInfo() {
        return customInfo;
    }

    public void setCustomInfo(Map<String, String> customInfo) {
        this.customInfo = customInfo;
    }

    /**
     * Wraps the normal in-app payload together with the IGG id and game id.
     */
    public static String generateSubItemPayload(String iggId, String gameId, IGGPaymentPayload payload) {
        // The inner payload is stored as a JSON string, not a nested object; passing a null order
        // type and an empty rmid means it always carries pm_type "1".
        JSONObject json = new JSONObject();
        try {
            json.put("u_id", iggId);
            json.put("game_id", gameId);
            json.put("payload", generateInAppItemPayload(iggId, null, "", payload));

        } catch (Exception e) {
            // Any failure is only logged, and whatever keys were already added are returned.
            LogUtils.e("", "", e);
        }
        return json.toString();
    }

    /**
     * Builds the payload from the given payment payload, or from the game delegate when none is given.
     */
    public static String generateInAppItemPayload(String iggId, IGGSDKConstant.OrderType orderType, String repayRMID, IGGPaymentPayload payload) {
        // Character id is set only when non-null, so otherwise it stays null; serverId stays 0
        // when no source supplies it.
        IGGGatewayPayload gatewayPayload = new IGGGatewayPayload();
        // An explicit payload takes full priority; the delegate is read only when payload is null,
        // never to fill gaps left by the payload.
        if (payload != null) {
            if (payload.getCharId() != null) {
                gatewayPayload.setCharacterId(payload.getCharId());
            }
            gatewayPayload.setServerId(payload.getServerId());
            // The payload's value map becomes customInfo and is merged into the top-level JSON.
            gatewayPayload.setCustomInfo(payload.getVaules());
        } else {
            // Reads the game delegate from the shared configuration; if it is null, only the IGG
            // id and order type are set.
            IGGGameDelegate delegate = IGGConfigurationManager.sharedInstance().configuration().getGameDelegate();
            if (null != delegate) {
                IGGCharacter character = delegate.getCharacter();
                if (null != character && null != character.getCharId()) {
                    gatewayPayload.setCharacterId(character.getCharId());
                }
                IGGServerInfo serverInfo = delegate.getServerInfo();
                if (null != serverInfo) {
                    gatewayPayload.setServerId(serverInfo.getServerId());
                }
            }
        }
        gatewayPayload.setIggId(iggId);
        // Compared by enum identity, so a null orderType takes the else branch and leaves rmId
        // null.
        if(orderType==IGGSDKConstant.OrderType.FRAUD_REPAY){
            gatewayPayload.setOrderType(FRAUD_REPAY_ORDER_TYPE);
            gatewayPayload.setRmId(repayRMID);
        }else {
            gatewayPayload.setOrderType(NORMAL_ORDER_TYPE);
        }
        return gatewayPayload.toJson();
    }
}
