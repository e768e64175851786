/*
 * Normalizes product details from four store SDKs (Google Play Billing, the trivialdrives helper,
 * Samsung IAP and Huawei IAP) into one object with read-only getters. Each constructor copies its
 * source's fields into the same set. Where a source has no separate original price, the current
 * price is reused for it. Fields a source does not provide stay null or 0.
 */
package com.syvitia.wrapper.sdk.payment.bean;

import com.android.billingclient.api.SkuDetails;
import com.huawei.hms.support.api.entity.iap.SkuDetail;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;

import org.json.JSONException;

public class IGGPaymentClientSkuDetails {
    private String itemType;
    private String sku;
    private String type;
    private String price;
    private String originalPrice;
    private long priceAmountMicros;
    private long originalPriceAmountMicros;
    private String priceCurrencyCode;
    private String title;
    private String description;
    private String json;

    /**
     * For Google Play Billing, the item type comes from the caller and every other field comes
     * from SkuDetails, including the original price and the raw JSON.
     */
    public IGGPaymentClientSkuDetails(final String itemType, final SkuDetails obj) throws JSONException {
        this.itemType = itemType;
        sku = obj.getSku();
        type = obj.getType();
        price = obj.getPrice();
        priceAmountMicros = obj.getPriceAmountMicros();
        priceCurrencyCode = obj.getPriceCurrencyCode();
        originalPrice = obj.getOriginalPrice();
        originalPriceAmountMicros = obj.getOriginalPriceAmountMicros();
        title = obj.getTitle();
        description = obj.getDescription();
        json = obj.getOriginalJson();
    }

    /**
     * The helper source supplies its own item type and has no original price, so the current price
     * string and micros are copied into the original fields.
     */
    public IGGPaymentClientSkuDetails(com.android.trivialdrives.util.SkuDetails obj) {
        itemType = obj.getItemType();
        sku = obj.getSku();
        type = obj.getType();
        price = obj.getPrice();
        priceAmountMicros = obj.getPriceAmountMicros();
        priceCurrencyCode = obj.getPriceCurrencyCode();
        originalPrice = price;
        originalPriceAmountMicros = priceAmountMicros;
        title = obj.getTitle();
        description = obj.getDescription();
        json = obj.getJson();
    }

    /**
     * For Samsung, itemType and type both take the product type. Neither micros field is set, so
     * both read 0, while the original price string copies the price.
     */
    public IGGPaymentClientSkuDetails(ProductVo productVo) {
        itemType = productVo.getType();
        sku = productVo.getItemId();
        type = productVo.getType();
        price = productVo.getItemPriceString();
        priceCurrencyCode = productVo.getCurrencyCode();
        originalPrice = price;
        title = productVo.getItemName();
        description = productVo.getItemDesc();
        json = productVo.getJsonString();
    }

    /**
     * For Huawei, priceType 0 maps to "inapp" and any other value maps to "subs". Title and json
     * are never set, so toString returns "SkuDetails:null".
     */
    public IGGPaymentClientSkuDetails(final String itemType, final SkuDetail obj) {
        this.itemType = itemType;
        sku = obj.productId;
        type = obj.priceType == 0 ? "inapp" : "subs";
        price = obj.price;
        priceAmountMicros = obj.microsPrice;
        priceCurrencyCode = obj.currency;
        originalPrice = obj.price;
        originalPriceAmountMicros = obj.microsPrice;
        description = obj.productDesc;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getItemType() {
        return itemType;
    }

    public String getJson() {
        return json;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public long getOriginalPriceAmountMicros() {
        return originalPriceAmountMicros;
    }

    @Override
    public String toString() {
        // Prints only the stored JSON string, not the parsed fields.
        return "SkuDetails:" + json;
    }
}
