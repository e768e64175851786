/*
 * Consumes purchases through a payment client proxy built for one payment type, reporting each
 * result as the purchase plus a success flag. The constructor builds the proxy and initializes it
 * only when it wraps Google Billing. consume hands the purchase and payload to the proxy and
 * relays the outcome. destroy releases the proxy when the caller is done.
 */
package com.syvitia.sdk.payment.flow.purchase;

import android.app.Activity;

import com.syvitia.wrapper.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.flow.client.IGGPaymentClientProxy;
import com.syvitia.sdk.payment.flow.client.google.GoogleBillingPaymentClient;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientConsumePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.util.LogUtils;

public class IGGPurchaseConsumer implements IGGPaymentClientInitializeListener{
    private static final String TAG = "PurchaseConsumer";
    private IGGPaymentClientProxy paymentClient;

    // Listener to purchase consumption
    public interface IGGConsumePurchaseListener {
        void onConsumeFinished(IGGPaymentClientPurchase purchase, boolean isSuccess);
    }

    public IGGPurchaseConsumer(Activity activity, IGGSDKConstant.PaymentType paymentType){
        paymentClient = new IGGPaymentClientProxy(activity, paymentType);
        // Google Billing clients are initialized here; other client types skip init entirely.
        if(paymentClient.getPaymentClient() instanceof GoogleBillingPaymentClient){
            paymentClient.init(this);
        }
    }

    public void consume(IGGPaymentClientPurchase iggPaymentClientPurchase, final String developerPayload,
                        final IGGConsumePurchaseListener listener){
        paymentClient.consume(iggPaymentClientPurchase, developerPayload,  new IGGPaymentClientConsumePurchaseListener(){
            @Override
            public void onConsumeFinished(IGGException exception, IGGPaymentClientPurchase purchase) {
                // The purchase passed on is the one the client returns, for both outcomes; only a
                // none exception counts as success.
                if(exception.isNone()){
                    listener.onConsumeFinished(purchase,true);
                }else{
                    listener.onConsumeFinished(purchase,false);
                }
            }
        });
    }

    public void destroy(){
        if(paymentClient != null) {
            LogUtils.i(TAG, "IGGPurchaseConsumer destroy:"+ paymentClient);
            paymentClient.destroy();
        }
    }

    /**
     * The init result is ignored; consume does not wait on it.
     */
    @Override
    public void onInitialized(IGGException exception) {

    }
}
