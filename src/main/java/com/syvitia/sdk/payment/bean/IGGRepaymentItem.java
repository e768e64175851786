package com.syvitia.sdk.payment.bean;

/**
 * What the ticket page asks to repay: the product id and extras (the fields of the wrapper's
 * IGGRepaymentItem).
 */
public class IGGRepaymentItem extends com.syvitia.wrapper.sdk.payment.bean.IGGRepaymentItem {
}
