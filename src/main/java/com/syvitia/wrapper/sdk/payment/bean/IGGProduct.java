/*
 * Plain public-field record describing one product's price and currency.
 */
package com.syvitia.wrapper.sdk.payment.bean;

public class IGGProduct {

    public String id;

    public String currencyCode;

    public String price;

    public long priceAmountMicros;

    public String currencySymbol;

}
