package com.garbelix.wrapper.sdk.payment.flow.client;

import android.content.Intent;

import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientAcknowledgePurchaseListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientConsumePurchaseListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientInitializeListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientPurchasedListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQueryPurchasesListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQuerySkuDetailsResponseListener;

import java.util.List;

/**
 * One store's client (the twin of com.syvitia.wrapper.sdk.payment.flow.client.IIGGPaymentClient).
 */
public interface IGPCPaymentClient {

    /**
     * The shown clients call the listener from inside the call or later from the store's callback,
     * so callers must not expect it only after init returns.
     */
    void init(GPCPaymentClientInitializeListener paymentClientInitializeListener);

    /**
     * @param productId        the store's product id
     * @param productType      "subs" for a subscription, else an in-app product
     * @param developerPayload the payload for the payment server
     * @param goodsNr          the game's number of the goods
     * @param cpOrderId        the game's order, which the store hands back with the purchase
     */
    void purchaseFlow(String productId, String productType, String developerPayload, String goodsNr, String cpOrderId,
                      GPCPaymentClientPurchasedListener clientPurchasedListener);

    /**
     * Answers once, through the listener: the owned purchases on success, null on failure.
     */
    void queryPurchases(GPCPaymentClientQueryPurchasesListener paymentClientQueryPurchasesListener);

    /**
     * The payloadHash is not used by the Huawei client; its acknowledge succeeds without a store
     * call.
     */
    void acknowledgePurchase(GPCPaymentClientPurchase clientPurchase, String payloadHash,
                             GPCPaymentClientAcknowledgePurchaseListener clientAcknowledgePurchaseListener);

    /**
     * The listener gets back this same purchase whether consuming worked or not.
     */
    void consume(GPCPaymentClientPurchase clientPurchase, String payloadHash,
                 GPCPaymentClientConsumePurchaseListener clientConsumePurchaseListener);

    /**
     * Either list may be null or empty; that product type is then not asked for.
     */
    void querySkuDetails(List<String> inAppList, List<String> inSubscribeList,
                         GPCPaymentClientQuerySkuDetailsResponseListener skuDetailsListener);

    /**
     * Returns whether the client handled this activity result.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Releases what the client holds; the Huawei client holds nothing.
     */
    void destroy();
}
