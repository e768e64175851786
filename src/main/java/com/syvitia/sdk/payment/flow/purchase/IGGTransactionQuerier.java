/*
 * Queries the current purchases through a payment client proxy and relays the list to a listener.
 * The constructor builds the proxy for one payment type and initializes it only when it wraps
 * Google Billing. query can be called repeatedly on the same instance, as the scheduler's timer
 * does. destroy releases the proxy.
 */
package com.syvitia.sdk.payment.flow.purchase;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.syvitia.wrapper.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.flow.client.IGGPaymentClientProxy;
import com.syvitia.sdk.payment.flow.client.google.GoogleBillingPaymentClient;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQueryPurchasesListener;
import com.syvitia.util.LogUtils;

import java.util.List;

public class IGGTransactionQuerier implements IGGPaymentClientInitializeListener {
    private static final String TAG = "InventoryQuerier";
    private IGGPaymentClientProxy paymentClient;

    public interface IGGQueryTransactionListener {
        void onQueriedFinish(IGGException exception, List<IGGPaymentClientPurchase> purchases);
    }

    /**
     * Pairs a billing type string with a Google Billing Purchase.
     */
    public class Transaction{
        public String billingType;
        public Purchase purchase;
    }


    public IGGTransactionQuerier(Activity activity, IGGSDKConstant.PaymentType paymentType){
        paymentClient = new IGGPaymentClientProxy(activity, paymentType);
        if(paymentClient.getPaymentClient() instanceof GoogleBillingPaymentClient){
            paymentClient.init(this);
        }
    }

    /**
     * The init result is ignored; query does not wait for it.
     */
    @Override
    public void onInitialized(IGGException exception) {

    }
    public void query(final IGGQueryTransactionListener listener){
        paymentClient.queryPurchases(new IGGPaymentClientQueryPurchasesListener(){
            @Override
            public void onQueryPurchasesFinished(final IGGException exception, List<IGGPaymentClientPurchase> purchases) {
                LogUtils.d(TAG, "paymentClient.queryPurchases ===================");
                // The listener always receives IGGException.noneException() with the purchase list
                // as given; the client's own exception is not forwarded.
                listener.onQueriedFinish(IGGException.noneException(), purchases);
            }
        });
    }

    public void destroy(){
        // IGGQueryPurchasesScheduler.stop calls this to release the proxy when polling ends.
        if(paymentClient != null) {
            LogUtils.i(TAG, "IGGTransactionQuerier destroy:"+ paymentClient);
            paymentClient.destroy();
        }
    }
}
