/*
 * Contract for a repayment component: it is set up with an activity and a listener, then queries
 * repayable products, repays a chosen item, takes forwarded activity results, accepts a proxy that
 * supplies the IGGID, and is torn down with destroy.
 */
package com.syvitia.wrapper.sdk.payment;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.syvitia.wrapper.sdk.payment.bean.IGGRepaymentItem;
import com.syvitia.wrapper.sdk.payment.listener.IIGGRepaymentListener;
import com.syvitia.wrapper.sdk.payment.listener.IQueryRepaymentProductsListener;

/**
 * 补单接口
 */
public interface IIGGRepayment {

    void initialize(@NonNull Activity activity, @NonNull IIGGRepaymentListener listener);

    void destroy();

    void queryProducts(IQueryRepaymentProductsListener listener);

    void repay(IGGRepaymentItem item);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void setRepaymentCompatProxy(IGGRepaymentCompatProxy proxy);


}
