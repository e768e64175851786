package com.syvitia.sdk.payment;

/**
 * 补单代理: gives the IGG id a repayment is made for (getIGGID, as in the wrapper's copy).
 */
public interface IGGRepaymentCompatProxy extends com.syvitia.wrapper.sdk.payment.IGGRepaymentCompatProxy {
}
