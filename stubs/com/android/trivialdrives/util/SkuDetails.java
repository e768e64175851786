// Stand-in for TrivialDrive's SkuDetails (Google Play in-app billing v3 helper): a product's listing, read from its JSON.
package com.android.trivialdrives.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the two-argument constructor exists here, while TrivialDrive's SkuDetails also accepts the
 * JSON alone and then treats the item as in-app.
 */
public class SkuDetails {
    private final String itemType;
    private final String json;
    private final String sku;
    private final String type;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String title;
    private final String description;

    /**
     * @param itemType "inapp" or "subs"
     * @param jsonSkuDetails the listing: productId, type, price, price_amount_micros,
     *                       price_currency_code, title, description
     */
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        this.json = jsonSkuDetails;
        JSONObject o = new JSONObject(jsonSkuDetails);
        sku = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        priceAmountMicros = o.optLong("price_amount_micros");
        priceCurrencyCode = o.optString("price_currency_code");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getItemType() {
        return itemType;
    }

    public String getJson() {
        return json;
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
}
