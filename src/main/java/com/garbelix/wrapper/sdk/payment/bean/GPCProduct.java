package com.garbelix.wrapper.sdk.payment.bean;

/**
 * A product the repayment offers; the price is in micros (0.99 is 990000).
 */
public class GPCProduct {
    public String id;
    public String currencyCode;
    /**
     * Whole micros avoid fractions: 4.99 in currencyCode is 4990000.
     */
    public long priceAmountMicros;
}
