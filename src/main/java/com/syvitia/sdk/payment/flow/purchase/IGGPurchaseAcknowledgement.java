/*
 * Acknowledges purchases through a payment client proxy built for one payment type, turning each
 * result into a plain success flag. The constructor builds the proxy and initializes it only when
 * it wraps Google Billing. acknowledge passes the purchase and payload to the proxy and relays the
 * outcome. destroy releases the proxy when the caller is done.
 */
package com.syvitia.sdk.payment.flow.purchase;

import android.app.Activity;

import com.syvitia.wrapper.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.flow.client.IGGPaymentClientProxy;
import com.syvitia.sdk.payment.flow.client.google.GoogleBillingPaymentClient;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientAcknowledgePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.util.LogUtils;

public class IGGPurchaseAcknowledgement implements IGGPaymentClientInitializeListener {
    private static final String TAG = "PurchaseConsumer";
    private IGGPaymentClientProxy paymentClient;

    // Listener to purchase acknowledgement
    public interface IGGAcknowledgePurchaseListener {
        void onAcknowledgeFinished(boolean isSuccess);
    }

    public IGGPurchaseAcknowledgement(Activity activity, IGGSDKConstant.PaymentType paymentType){
        paymentClient = new IGGPaymentClientProxy(activity, paymentType);
        // Only a Google Billing client is initialized here; any other client type is used as
        // built.
        if(paymentClient.getPaymentClient() instanceof GoogleBillingPaymentClient){
            paymentClient.init(this);
        }
    }

    public void acknowledge(IGGPaymentClientPurchase iggPaymentClientPurchase, final String developerPayload,
                            final IGGAcknowledgePurchaseListener listener){
        paymentClient.acknowledgePurchase(iggPaymentClientPurchase, developerPayload,  new IGGPaymentClientAcknowledgePurchaseListener(){
            @Override
            public void onAcknowledgeFinished(IGGException exception) {
                // Only a none exception maps to true; any other exception maps to false, and its
                // details are not passed to the caller's listener.
                if(exception.isNone()){
                    listener.onAcknowledgeFinished(true);
                }else{
                    listener.onAcknowledgeFinished(false);
                }
            }
        });
    }

    /**
     * The init result is ignored, and acknowledge calls the proxy directly without waiting for
     * this callback.
     */
    @Override
    public void onInitialized(IGGException exception) {

    }

    public void destroy(){
        if(paymentClient != null) {
            LogUtils.i(TAG, "IGGPurchaseAcknowledgement destroy:"+ paymentClient);
            paymentClient.destroy();
        }
    }
}
