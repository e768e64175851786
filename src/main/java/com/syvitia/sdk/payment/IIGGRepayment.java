package com.syvitia.sdk.payment;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.syvitia.sdk.payment.bean.IGGRepaymentItem;
import com.syvitia.sdk.payment.listener.IIGGRepaymentListener;
import com.syvitia.sdk.payment.listener.IQueryRepaymentProductsListener;

/**
 * 补单接口: the repayment the ticket page drives (see com.syvitia.wrapper.sdk.payment.IIGGRepayment,
 * the wrapper's copy on the wrapper's exception type).
 */
public interface IIGGRepayment {

    /**
     * Call this before queryProducts or repay, and call destroy when finished.
     */
    void initialize(@NonNull Activity activity, @NonNull IIGGRepaymentListener listener);

    /**
     * Call after initialize, once the repayment is no longer needed.
     */
    void destroy();

    void queryProducts(IQueryRepaymentProductsListener listener);

    void repay(IGGRepaymentItem item);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Replaces the default proxy, which gives the current session's IGG id.
     */
    void setRepaymentCompatProxy(IGGRepaymentCompatProxy proxy);
}
