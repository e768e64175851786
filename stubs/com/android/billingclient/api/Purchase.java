// Stand-in for Google Play Billing's Purchase: one order, read from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    /**
     * @param jsonPurchaseInfo the order: orderId, packageName, productId, purchaseTime,
     *                         developerPayload, purchaseToken, autoRenewing, acknowledged and
     *                         purchaseState (0 unspecified, 1 purchased, 2 pending)
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getPackageName() {
        return json.optString("packageName");
    }

    public String getSku() {
        return json.optString("productId");
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public boolean isAutoRenewing() {
        return json.optBoolean("autoRenewing");
    }

    /**
     * The JSON value comes back unchanged here, while Play Billing's Purchase maps the stored
     * state, giving PENDING for a pending order and PURCHASED otherwise.
     */
    public int getPurchaseState() {
        return json.optInt("purchaseState");
    }

    /**
     * An absent field gives false here, while Play Billing's Purchase counts it as acknowledged.
     */
    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged");
    }

    /** What BillingClient.queryPurchases answers: its response code and the purchases owned. */
    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
