/*
 * Callbacks for the steps of a repayment purchase; each of the six methods gets the exception for
 * its step and the repayment item concerned.
 */
package com.syvitia.sdk.payment.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGRepaymentItem;

public interface IIGGRepaymentListener {

    void onTransactionPurchasePurchasing(IGGException e, IGGRepaymentItem item);

    void onTransactionPurchasePurchased(IGGException e, IGGRepaymentItem item);

    void onTransactionPurchaseFailed(IGGException e, IGGRepaymentItem item);

    void onTransactionPurchaseFinished(IGGException e, IGGRepaymentItem item);

    void onGatewayFailed(IGGException e, IGGRepaymentItem item);

    void onRepaymentFailed(IGGException e, IGGRepaymentItem item);
}
