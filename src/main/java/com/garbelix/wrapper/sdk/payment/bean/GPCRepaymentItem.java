package com.garbelix.wrapper.sdk.payment.bean;

/**
 * The product a repayment is made for.
 */
public class GPCRepaymentItem {
    /**
     * Public and mutable; set directly by whoever builds the item.
     */
    public String id;
}
