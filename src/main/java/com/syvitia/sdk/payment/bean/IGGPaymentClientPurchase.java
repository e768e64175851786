/*
 * Normalises purchases from several billing clients into one record: each constructor copies what
 * its source type exposes, and fields the source lacks keep Java defaults (null, 0, false). The
 * BuyResultInfo constructor parses the raw purchase JSON through four lenient helpers, each of
 * which logs and falls back to a default for a missing or mistyped key. Callers then read the
 * shared getters, and createIabHelperPurchase converts back to the helper Purchase using only
 * itemType, originalJson and signature. The copy constructor duplicates every field of another
 * instance.
 */
package com.syvitia.sdk.payment.bean;

import com.android.billingclient.api.Purchase;
import com.huawei.hms.support.api.iap.BuyResultInfo;
import com.syvitia.util.LogUtils;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android Payment
 */

public class IGGPaymentClientPurchase {
    private static final String TAG = "IGGPurchase";
    /**
     * "inapp" (one time purchase) or "subs" (recurring purchase).
     */
    private String itemType;       // ITEM_TYPE_INAPP or ITEM_TYPE_SUBS

    private String orderId;
    private String packageName;
    private String sku;

    /** Google: The time the product was purchased, in milliseconds since the epoch(Jan 1, 1970) */
    private long purchaseTime;

    private String developerPayload;

    private String token;


    private boolean isAutoRenewing;
    /**
     * {"orderId":"12999763169054705758.1371079406387615","packageName":"com.example.app","productId":"exampleSku",
     * "purchaseTime":1345678900000,"purchaseToken":"122333444455555","autoRenewing" : true}
     */
    private String originalJson;
    private String signature;


    /** 0 unspecified state; 1 purchased; 2 pending */
    private int state;


    /** true if the purchase has been acknowledged.*/
    private boolean isAcknowledged;

    /** Whether the item is consumable (set for Samsung and Huawei purchases). */
    private boolean isConsumable; // samsung support.
    /**
     * Store date string kept apart from purchaseTime, which the OwnedProductVo and PurchaseVo
     * constructors leave at 0.
     */
    private String purchaseDate; // samsung support.
    /**
     * Set only by the OwnedProductVo and PurchaseVo constructors; in those, orderId holds the
     * payment id instead.
     */
    private String purchaseId; // samsung support.


    /** Copy with PurchaseInfo */
    public IGGPaymentClientPurchase(IGGPaymentClientPurchase origin) throws JSONException {
        // Copies every field, including the optional ones, so an instance built from any source
        // keeps its values; nothing here parses JSON.
        this.itemType = origin.itemType;
        this.originalJson = origin.getOriginalJson();
        this.orderId = origin.getOrderId();
        this.packageName = origin.getPackageName();
        this.sku = origin.getSku();
        this.purchaseTime = origin.getPurchaseTime();
        this.developerPayload = origin.getDeveloperPayload();
        this.token = origin.getToken();
        this.isAutoRenewing = origin.isAutoRenewing();
        this.signature = origin.getSignature();
        this.state = origin.getState();
        this.isAcknowledged = origin.isAcknowledged();
        this.isConsumable = origin.isConsumable();
        this.purchaseDate = origin.getPurchaseDate();
        this.purchaseId = origin.getPurchaseId();
    }

    /**
     * isConsumable, purchaseDate and purchaseId stay at their defaults for this source; state
     * takes the purchase state that isPending later tests against 2.
     */
    public IGGPaymentClientPurchase(String itemType, Purchase purchase) throws JSONException {
        this.itemType = itemType;
        this.originalJson = purchase.getOriginalJson();
        this.orderId = purchase.getOrderId();
        this.packageName = purchase.getPackageName();
        this.sku = purchase.getSku();
        this.purchaseTime = purchase.getPurchaseTime();
        this.developerPayload = purchase.getDeveloperPayload();
        this.token = purchase.getPurchaseToken();
        this.isAutoRenewing = purchase.isAutoRenewing();
        this.signature = purchase.getSignature();
        this.state = purchase.getPurchaseState();
        this.isAcknowledged = purchase.isAcknowledged();
    }

    /** Samsung support */
    public IGGPaymentClientPurchase(OwnedProductVo ownedProudctVo) throws JSONException {
        // No purchase time, token, package name, signature or state is set, so state stays 0 and
        // isPending reports false for these purchases.
        this.itemType = ownedProudctVo.getType();
        this.isConsumable = ownedProudctVo.getIsConsumable();
        this.originalJson = ownedProudctVo.getJsonString();
        this.sku = ownedProudctVo.getItemId();
        this.purchaseDate = ownedProudctVo.getPurchaseDate();
        this.developerPayload = ownedProudctVo.getPassThroughParam();
        this.purchaseId = ownedProudctVo.getPurchaseId();
        // The payment id fills orderId, while the separate purchase id goes to purchaseId.
        this.orderId = ownedProudctVo.getPaymentId();
    }
    /** Samsung support */
    public IGGPaymentClientPurchase(PurchaseVo purchaseVo) throws JSONException {
        // Maps the same fields as the OwnedProductVo constructor, so both record shapes read
        // identically.
        this.itemType = purchaseVo.getType();
        this.isConsumable = purchaseVo.getIsConsumable();
        this.originalJson = purchaseVo.getJsonString();
        this.sku = purchaseVo.getItemId();
        this.purchaseDate = purchaseVo.getPurchaseDate();
        this.developerPayload = purchaseVo.getPassThroughParam();
        this.purchaseId = purchaseVo.getPurchaseId();
        this.orderId = purchaseVo.getPaymentId();
    }
    /**
     * The helper Purchase exposes no state or acknowledgement, so state is forced to 1 (purchased)
     * and isAcknowledged to false; isConsumable stays false.
     */
    public IGGPaymentClientPurchase(com.android.trivialdrives.util.Purchase purchase) {
        this.itemType = purchase.getItemType();
        this.originalJson = purchase.getOriginalJson();
        this.orderId = purchase.getOrderId();
        this.packageName = purchase.getPackageName();
        this.sku = purchase.getSku();
        this.purchaseTime = purchase.getPurchaseTime();
        this.developerPayload = purchase.getDeveloperPayload();
        this.token = purchase.getToken();
        this.isAutoRenewing = purchase.isAutoRenewing();
        this.signature = purchase.getSignature();
        this.state = 1;
        this.isAcknowledged = false;
    }

    /** Huawei support: fields are read from the in-app purchase data JSON. */
    public IGGPaymentClientPurchase(String itemType, BuyResultInfo info) {
        this.itemType = itemType;
        // Consumability comes from the item type alone: "inapp" gives true, while "subs" or any
        // other value gives false.
        this.isConsumable = "inapp".equals(itemType);
        this.originalJson = info.getInAppPurchaseData();
        this.signature = info.getInAppDataSignature();
        try {
            // If the data string is null or not valid JSON, this throws before any key is read, so
            // every field below keeps its default while originalJson and signature are still set.
            JSONObject jo = new JSONObject(originalJson);
            this.orderId = getStringValue(jo,"orderId");
            this.packageName = getStringValue(jo,"packageName");
            this.sku = getStringValue(jo,"productId");
            // A missing or non-numeric purchaseTime becomes 0 through the helper rather than
            // aborting the remaining keys.
            this.purchaseTime = getLongValue(jo,"purchaseTime");
            this.developerPayload = getStringValue(jo,"developerPayload");
            this.token = getStringValue(jo,"purchaseToken");
            this.isAutoRenewing = getBooleanValue(jo,"autoRenewing");
            // A missing purchaseState becomes 0, the unspecified state, so isPending is false.
            this.state = getIntValue(jo,"purchaseState");
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        // Always false for this source, whatever the JSON holds.
        this.isAcknowledged = false;
    }

    /**
     * Returns an empty string, not null, when the key is missing; org.json's getString also turns
     * a present number into its text.
     */
    private String getStringValue(JSONObject jo, String key) {
        String strValue = "";
        try {
            strValue = jo.getString(key);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        return strValue;
    }

    /**
     * Falls back to 0; org.json's getLong also accepts a numeric string such as "1345678900000".
     */
    private long getLongValue(JSONObject jo, String key) {
        long lValue = 0;
        try {
            lValue = jo.getLong(key);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        return lValue;
    }

    /**
     * Falls back to false; org.json's getBoolean also accepts the strings "true" and "false".
     */
    private boolean getBooleanValue(JSONObject jo, String key) {
        boolean value = false;
        try {
            value = jo.getBoolean(key);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        return value;
    }

    /**
     * Falls back to 0, which matches the unspecified purchase state.
     */
    private int getIntValue(JSONObject jo, String key) {
        int value = 0;
        try {
            value = jo.getInt(key);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        return value;
    }

    /** getter */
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
        return isAutoRenewing;
    }
    public int getState(){
        return state;
    }

    /**
     * Only the Play Billing Purchase constructor and the copy constructor can make this true;
     * every other source sets or leaves it false.
     */
    public boolean isAcknowledged() { return isAcknowledged; }

    /** Can not use isConsumable replace.
     * <p>ps: Purchase.purchaseState: 0 unspecified state; 1 purchased; 2 pending</p>*/
    public boolean isPending() { return state == 2; }

    /**
     * huawei IAP support to uniform interface for client.
     */
    public boolean isConsumable() {
        // True only if a Samsung or BuyResultInfo constructor set it, or if it was copied from
        // such an instance.
        return isConsumable;
    }
    /** Samsung support to uniform interface for client. */
    public String getPurchaseId() {
        return purchaseId;
    }
    /** Samsung support to uniform interface for client. */
    public String getPurchaseDate() {
        return purchaseDate;
    }

    @Override
    public String toString() {
        // Shows only the type and raw JSON; the signature and token are left out.
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }


    /** clone to com.android.trivialdrives.util.Purchase */
    public com.android.trivialdrives.util.Purchase createIabHelperPurchase() {
        // Returns null when the helper constructor throws, so callers must check for null; state,
        // acknowledgement and the optional fields are not passed on.
        com.android.trivialdrives.util.Purchase purchase = null;

        try {
            purchase = new com.android.trivialdrives.util.Purchase(this.itemType, this.originalJson, this.signature);
        } catch (Exception e) {
            LogUtils.e(TAG, "createIabHelperPurchase!", e);
        }
        return purchase;
    }
}
