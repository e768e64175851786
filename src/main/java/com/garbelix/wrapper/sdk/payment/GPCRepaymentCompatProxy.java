package com.garbelix.wrapper.sdk.payment;

/**
 * Gives the repayment the signed-in user it repays for.
 */
public interface GPCRepaymentCompatProxy {
    /**
     * The id of the user the repayment is made for.
     */
    String getUserId();
}
