/*
 * Declares six callbacks that a repayment flow reports through: four purchase stages, plus gateway
 * and whole-repayment failures, each carrying a GPCException and the GPCRepaymentItem concerned.
 */
package com.garbelix.wrapper.sdk.payment.listener;

import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.wrapper.sdk.payment.bean.GPCRepaymentItem;

/**
 * Stages of one repayment transaction, each with its error and item.
 */
public interface IGPCRepaymentListener {
    void onTransactionPurchasePurchasing(GPCException e, GPCRepaymentItem item);

    void onTransactionPurchasePurchased(GPCException e, GPCRepaymentItem item);

    void onTransactionPurchaseFailed(GPCException e, GPCRepaymentItem item);

    void onTransactionPurchaseFinished(GPCException e, GPCRepaymentItem item);

    void onGatewayFailed(GPCException e, GPCRepaymentItem item);

    void onRepaymentFailed(GPCException e, GPCRepaymentItem item);
}
