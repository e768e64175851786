/*
 * Contract for a repayment component: initialize it with a non-null activity and listener, query
 * products and repay an item, pass activity results through onActivityResult, set a compat proxy,
 * and release it with destroy.
 */
package com.garbelix.wrapper.sdk.payment;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.garbelix.wrapper.sdk.payment.bean.GPCRepaymentItem;
import com.garbelix.wrapper.sdk.payment.listener.IGPCRepaymentListener;
import com.garbelix.wrapper.sdk.payment.listener.IQueryRepaymentProductsListener;

public interface IGPCRepayment {
    void initialize(@NonNull Activity activity, @NonNull IGPCRepaymentListener repaymentListener);

    void queryProducts(IQueryRepaymentProductsListener queryProductsListener);

    void repay(GPCRepaymentItem repaymentItem);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void destroy();

    void setRepaymentCompatProxy(GPCRepaymentCompatProxy proxy);
}
