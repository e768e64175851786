// Stand-in for Amazon Appstore IAP's ProductType: the kind of product (the SDK handles consumables only).
package com.amazon.device.iap.model;

public enum ProductType {
    /**
     * Only CONSUMABLE exists in this stub. The Appstore SDK also has ENTITLED and SUBSCRIPTION.
     */
    CONSUMABLE
}
