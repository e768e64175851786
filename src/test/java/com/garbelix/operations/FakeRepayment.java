package com.garbelix.operations;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.wrapper.sdk.payment.GPCRepaymentCompatProxy;
import com.garbelix.wrapper.sdk.payment.IGPCRepayment;
import com.garbelix.wrapper.sdk.payment.bean.GPCRepaymentItem;
import com.garbelix.wrapper.sdk.payment.listener.IGPCRepaymentListener;
import com.garbelix.wrapper.sdk.payment.listener.IQueryRepaymentProductsListener;

/** The host's repayment (TSHybrid.registerRepayment), recording what the panel asks of it. */
public class FakeRepayment implements IGPCRepayment {
    public Activity activity;
    public IGPCRepaymentListener listener;
    public IQueryRepaymentProductsListener queried;
    public GPCRepaymentItem repaid;
    public GPCRepaymentCompatProxy proxy;

    @Override
    public void initialize(Activity activity, IGPCRepaymentListener repaymentListener) {
        this.activity = activity;
        this.listener = repaymentListener;
    }

    @Override
    public void queryProducts(IQueryRepaymentProductsListener queryProductsListener) {
        queried = queryProductsListener;
    }

    @Override
    public void repay(GPCRepaymentItem repaymentItem) {
        repaid = repaymentItem;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void destroy() {
    }

    @Override
    public void setRepaymentCompatProxy(GPCRepaymentCompatProxy proxy) {
        this.proxy = proxy;
    }
}
