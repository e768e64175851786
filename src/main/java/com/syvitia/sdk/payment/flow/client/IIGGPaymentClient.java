package com.syvitia.sdk.payment.flow.client;

import android.content.Intent;

import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientAcknowledgePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientConsumePurchaseListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientPurchasedListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQueryPurchasesListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQuerySkuDetailsResponseListener;

import java.util.List;

/**
 * One store's client (see com.syvitia.wrapper.sdk.payment.flow.client.IIGGPaymentClient, the
 * wrapper's copy on the wrapper's exception type).
 */
public interface IIGGPaymentClient {

    void init(IGGPaymentClientInitializeListener initializeListener);

    /**
     * A null or empty list skips that type in the Play Billing client. The details of both types
     * come back in one answer.
     */
    void querySkuDetails(List<String> inAppSkus, List<String> subsSkus, IGGPaymentClientQuerySkuDetailsResponseListener listener);

    /**
     * @param productId        the store's product id
     * @param productType      "subs" for a subscription, else an in-app product
     * @param accountId        the player's account (IGG id)
     * @param developerPayload the payload for the payment server
     * @param orderNumber      the order the store hands back with the purchase
     */
    void purchaseFlow(String productId, String productType, String accountId, String developerPayload,
                      String orderNumber, IGGPaymentClientPurchasedListener purchasedListener);

    void queryPurchases(IGGPaymentClientQueryPurchasesListener listener);

    /**
     * The Play Billing client ignores developerPayload here and in consume.
     */
    void acknowledgePurchase(IGGPaymentClientPurchase purchase, String developerPayload, IGGPaymentClientAcknowledgePurchaseListener listener);

    void consume(IGGPaymentClientPurchase purchase, String developerPayload, IGGPaymentClientConsumePurchaseListener listener);

    /**
     * The Play Billing client always returns false; the proxy returns whatever the chosen client
     * returns.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * After this the Play Billing client connects again on its next call.
     */
    void destroy();
}
