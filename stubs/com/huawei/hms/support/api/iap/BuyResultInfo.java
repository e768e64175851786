// Stand-in for Huawei HMS IAP's BuyResultInfo: the purchase data and its signature that a Huawei purchase returns.
package com.huawei.hms.support.api.iap;

public class BuyResultInfo {
    private final String inAppPurchaseData;
    private final String inAppDataSignature;

    public BuyResultInfo(String inAppPurchaseData, String inAppDataSignature) {
        this.inAppPurchaseData = inAppPurchaseData;
        this.inAppDataSignature = inAppDataSignature;
    }

    /** The purchase as JSON. */
    public String getInAppPurchaseData() {
        return inAppPurchaseData;
    }

    public String getInAppDataSignature() {
        return inAppDataSignature;
    }
}
