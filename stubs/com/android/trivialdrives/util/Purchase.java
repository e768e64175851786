// Stand-in for TrivialDrive's Purchase (Google Play in-app billing v3 helper): one order, read from its JSON.
package com.android.trivialdrives.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String orderId;
    private final String packageName;
    private final String sku;
    private final long purchaseTime;
    private final String developerPayload;
    private final String token;
    /**
     * No purchase state is kept here, unlike TrivialDrive's Purchase, which reads purchaseState
     * from the JSON.
     */
    private final boolean autoRenewing;

    /**
     * @param itemType "inapp" or "subs"
     * @param jsonPurchaseInfo the order as the store sends it: orderId, packageName, productId,
     *                         purchaseTime, developerPayload, purchaseToken, autoRenewing
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        orderId = json.optString("orderId");
        packageName = json.optString("packageName");
        sku = json.optString("productId");
        purchaseTime = json.optLong("purchaseTime");
        developerPayload = json.optString("developerPayload");
        // Only purchaseToken is read here, while TrivialDrive's Purchase reads "token" first and
        // falls back to purchaseToken.
        token = json.optString("purchaseToken");
        autoRenewing = json.optBoolean("autoRenewing");
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }
}
