// Stand-in for Huawei HMS IAP's SkuDetail: a product's listing as public fields.
package com.huawei.hms.support.api.entity.iap;

public class SkuDetail {
    public String productId;
    /** 0 for an in-app product, else a subscription. */
    public int priceType;
    public String price;
    public long microsPrice;
    public String currency;
    public String productDesc;
}
