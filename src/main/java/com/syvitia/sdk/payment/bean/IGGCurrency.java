/*
 * Maps the device's country code to a purchase currency and maps a currency to a label for
 * display. Both lookup tables are static and are filled on first use, then reused. Each lookup
 * falls back, to the caller's currency or to the enum name. The enum lists the currency codes
 * whose names are used as keys in the price configs that IGGGameItemPurchase reads.
 */
package com.syvitia.sdk.payment.bean;

import com.syvitia.sdk.utils.modules.ModulesManager;

import java.util.HashMap;

public class IGGCurrency {

    /**
     * Keys are country codes from the context module, and values are Currency enum names.
     */
    private static HashMap<String, String> countryCurrencyMap;
    private static HashMap<String, String> displayNameMap;
    
    /**
     * Returns the currency of the device's country, or the given currency if the country is not mapped.
     *
     * @param currencyCode fallback currency
     */
    public static Currency detectByCountry(Currency currencyCode) {
        // Both tables are built the first time a method is called and kept for the life of the
        // class.
        if (countryCurrencyMap == null) {
            countryCurrencyMap = new HashMap<String, String>();
            countryCurrencyMap.put("AS", Currency.USD.name());
            countryCurrencyMap.put("TW", Currency.TWD.name());
            countryCurrencyMap.put("BR", Currency.BRL.name());
            countryCurrencyMap.put("MX", Currency.MXN.name());
            countryCurrencyMap.put("TH", Currency.THB.name());
            countryCurrencyMap.put("RU", Currency.RUB.name());
            countryCurrencyMap.put("JP", Currency.JPY.name());
            countryCurrencyMap.put("KR", Currency.KRW.name());
            countryCurrencyMap.put("VN", Currency.VND.name());
            countryCurrencyMap.put("ID", Currency.IDR.name());
            countryCurrencyMap.put("CN", Currency.RMB.name());
            countryCurrencyMap.put("DE", Currency.EUR.name());
            countryCurrencyMap.put("ES", Currency.EUR.name());
            countryCurrencyMap.put("IT", Currency.EUR.name());
            countryCurrencyMap.put("PT", Currency.EUR.name());
            countryCurrencyMap.put("FR", Currency.EUR.name());
            countryCurrencyMap.put("AE", Currency.AED.name());
            countryCurrencyMap.put("QA", Currency.QAR.name());
            countryCurrencyMap.put("EG", Currency.EGP.name());
            countryCurrencyMap.put("IN", Currency.INR.name());
            countryCurrencyMap.put("SG", Currency.SGD.name());
            countryCurrencyMap.put("CA", Currency.CAD.name());
            countryCurrencyMap.put("GB", Currency.GBP.name());
            countryCurrencyMap.put("AU", Currency.AUD.name());
            countryCurrencyMap.put("MO", Currency.MOP.name());
            countryCurrencyMap.put("PH", Currency.PHP.name());
            countryCurrencyMap.put("CO", Currency.COP.name());
            countryCurrencyMap.put("MY", Currency.MYR.name());
            countryCurrencyMap.put("TR", Currency.TRY.name());
            countryCurrencyMap.put("SA", Currency.SAR.name());
            countryCurrencyMap.put("CZ", Currency.CZK.name());
        }
        // A country not in the table returns the fallback unchanged. For example, "TW" maps to
        // "TWD" and yields Currency.TWD, while "US" is not listed (only "AS" is), so it returns
        // whatever the caller passed.
        String countryCode = ModulesManager.contextModule().getCountryCode();
        String code = countryCurrencyMap.get(countryCode);
        if (code != null) {
            // valueOf always finds a match here, because every stored value was produced by name()
            // on an existing constant.
            currencyCode = Currency.valueOf(code);
        }
        return currencyCode;
    }
    
    /**
     * Only TWD has a custom label ("NT$"); every other currency returns its enum name, e.g. EUR
     * gives "EUR". A null argument throws a NullPointerException at code.name().
     */
    public static String getDisplayName(Currency code) {
        if (displayNameMap == null) {
            displayNameMap = new HashMap<String, String>();
            displayNameMap.put(Currency.TWD.name(), "NT$");
        }
        String displayName = displayNameMap.get(code.name());
        if (displayName == null) {
            displayName = code.name();
        }
        return displayName;
    }
    
    public static enum Currency {
        USD,
        RMB,
        EUR,
        TWD,
        BRL,
        MXN,
        THB,
        RUB,
        JPY,
        KRW,
        IDR,
        VND,
        AED,
        QAR,
        EGP,
        INR,
        SGD,
        CAD,
        GBP,
        AUD,
        MOP,
        PHP,
        COP,
        MYR,
        TRY,
        SAR,
        CZK,
    }
}
