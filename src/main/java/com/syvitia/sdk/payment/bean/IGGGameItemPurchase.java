/*
 * Holds the price data of a game item. This covers a raw JSON price config keyed by currency code,
 * the USD price, and the currency chosen from the device's country. It also covers third-party
 * store price fields that only setters fill. Per-currency prices are not parsed up front: each
 * price call parses priceRawConfig again and looks up the currency's enum name, throwing when no
 * price is found. The two factories differ in their key names and in the memo, which only the
 * first reads.
 */
package com.syvitia.sdk.payment.bean;

import android.text.TextUtils;

import com.syvitia.util.LogUtils;

import java.io.Serializable;
import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGGameItemPurchase implements Serializable {

    public static final String TAG = "IGGGameItemPurchase";

    /**
     * JSON object text mapping currency names to prices, or the empty string when the server sent
     * none.
     */
    private String priceRawConfig;

    private IGGCurrency.Currency currency;

    private double USDPrice;

    @Deprecated
    private String memo;

    private String thirdPartyId;
    
    private String thirdPlatformCurrencyPrice;

    private String thirdPlatformOriginalCurrencyPrice;

    private String thirdPlatformPriceCurrencyCode;

    private long googlePlayPriceAmountMicros;
    
    @Deprecated
    public static synchronized IGGGameItemPurchase createFromJSON(final JSONObject jsonObject) throws JSONException {
        final IGGGameItemPurchase purchase = new IGGGameItemPurchase();

        // A missing config is stored as "", so every later price lookup returns null and getPrice
        // throws.
        if (!jsonObject.isNull("pcc_price_cfg"))
            purchase.priceRawConfig = jsonObject.getString("pcc_price_cfg");
        else
            purchase.priceRawConfig = "";

        purchase.memo = jsonObject.getString("pcc_memo");

        // The USD price is read as text and parsed, and defaults to 0 when the key is missing or
        // null.
        if (!jsonObject.isNull("pcc_price_usd")) {
            purchase.USDPrice = Double.parseDouble(jsonObject.getString("pcc_price_usd"));
        } else {
            purchase.USDPrice = 0;
        }
        // USD is used only when the device's country is not in the currency table.
        purchase.currency = IGGCurrency.detectByCountry(IGGCurrency.Currency.USD);

        return purchase;
    }

    public static synchronized IGGGameItemPurchase createFromJsonV2(final JSONObject jsonObject) throws JSONException {
        final IGGGameItemPurchase purchase = new IGGGameItemPurchase();

        if (!jsonObject.isNull("price_cfg"))
            purchase.priceRawConfig = jsonObject.getString("price_cfg");
        else
            purchase.priceRawConfig = "";
        if (!jsonObject.isNull("price_usd")) {
            purchase.USDPrice = Double.parseDouble(jsonObject.getString("price_usd"));
        } else {
            purchase.USDPrice = 0;
        }
        purchase.currency = IGGCurrency.detectByCountry(IGGCurrency.Currency.USD);
        return purchase;
    }

    public IGGCurrency.Currency getCurrency() {
        return currency;
    }

    public void setCurrency(IGGCurrency.Currency currency) {
        this.currency = currency;
    }
    
    public double getUSDPrice() {
        return this.USDPrice;
    }
    
    /**
     * For example, with config {"USD":4.99,"TWD":150} and currency TWD this returns 150.0. With
     * currency JPY it throws "The price of JPY is not found".
     */
    public double getPrice() throws Exception {
        return getPriceByCurrency(this.currency);
    }

    public String getFormattedPrice() throws Exception {
        // Formatted with the default locale's number format, so 1500.0 becomes "1,500" in an
        // English locale.
        return NumberFormat.getNumberInstance().format(getPriceByCurrency(this.currency));
    }

    public double getPriceByCurrency(IGGCurrency.Currency currencyCode) throws Exception {
        Double price = this.lookUpCurrencyPrice(currencyCode.name());
        if (price == null)
            throw new Exception(String.format("The price of %s is not found", currencyCode.name()));
        return price;
    }

    public String getCurrencyDisplay() {
        return IGGCurrency.getDisplayName(this.currency);
    }

    public String getPriceRawConfig() {
        return priceRawConfig;
    }

    @Deprecated
    public synchronized String getMemo() {
        return memo;
    }

    public synchronized String getThirdPartyId() {
        return thirdPartyId;
    }

    public synchronized String getThirdPlatformCurrencyPrice() {
        return thirdPlatformCurrencyPrice;
    }

    public synchronized void setThirdPlatformCurrencyPrice(String price) {
        thirdPlatformCurrencyPrice = price;
    }

    public String getThirdPlatformOriginalCurrencyPrice() {
        return thirdPlatformOriginalCurrencyPrice;
    }

    public void setThirdPlatformOriginalCurrencyPrice(String thirdPlatformOriginalCurrencyPrice) {
        this.thirdPlatformOriginalCurrencyPrice = thirdPlatformOriginalCurrencyPrice;
    }

    public String getThirdPlatformPriceCurrencyCode() {
        return thirdPlatformPriceCurrencyCode;
    }

    public void setThirdPlatformPriceCurrencyCode(String thirdPlatformPriceCurrencyCode) {
        this.thirdPlatformPriceCurrencyCode = thirdPlatformPriceCurrencyCode;
    }

    public long getGooglePlayPriceAmountMicros() {
        return googlePlayPriceAmountMicros;
    }

    public void setGooglePlayPriceAmountMicros(long googlePlayPriceAmountMicros) {
        this.googlePlayPriceAmountMicros = googlePlayPriceAmountMicros;
    }
    
    /**
     * Returns null when the config is empty, when the currency key is missing or JSON null, or
     * when the config is not valid JSON. In the last case the parse error is logged, not thrown.
     */
    private Double lookUpCurrencyPrice(String currencyCode) {
        LogUtils.i(TAG, "lookUpCurrencyPrice for " + currencyCode);
        Double retval = null;
        try {
            if (TextUtils.isEmpty(priceRawConfig)) {
                LogUtils.d(TAG, "priceRawConfig is null.");
                return null;
            }
            JSONObject json = new JSONObject(priceRawConfig);
            // isNull is true both for an absent key and for an explicit JSON null, so either one
            // yields null.
            if (!json.isNull(currencyCode)) {
                retval = json.getDouble(currencyCode);
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }

        return retval;

    }
    
}
