package com.syvitia.wrapper.sdk.payment.flow.client;

import android.content.Intent;

import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.wrapper.sdk.payment.flow.client.listener.IGGPaymentClientAcknowledgePurchaseListener;
import com.syvitia.wrapper.sdk.payment.flow.client.listener.IGGPaymentClientConsumePurchaseListener;
import com.syvitia.wrapper.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.wrapper.sdk.payment.flow.client.listener.IGGPaymentClientPurchasedListener;
import com.syvitia.wrapper.sdk.payment.flow.client.listener.IGGPaymentClientQueryPurchasesListener;
import com.syvitia.wrapper.sdk.payment.flow.client.listener.IGGPaymentClientQuerySkuDetailsResponseListener;

import java.util.List;

/***
 * 支付Client
 */
public interface IIGGPaymentClient {

    /**
     * 初始化.
     *
     * @param initializeListener 返回校验接口.
     */
    public void init(final IGGPaymentClientInitializeListener initializeListener);

    /**
     * 校验商品
     *
     * @param products                      商品列表
     * @param oldProducts                   旧商品列表
     * @param skuValidationResponseListener 回调监听
     */
    public void querySkuDetails(final List<String> products, final List<String> oldProducts, final IGGPaymentClientQuerySkuDetailsResponseListener skuValidationResponseListener);


    /**
     * 根据商品信息进入消费流程.
     *
     * @param userId                 游戏 userid
     * @param productId              商品 productId(CP配置发售id)
     * @param participantId          cp传来的psid转化成的sha256
     * @param purchaseFlowType       消费类型 {@link PurchaseFlowType}
     * @param subOldPurchaseToken    subs升级降级时需要setOldSkuPurchaseToken
     * @param purchasedListener      回调监听
     */
    public void purchaseFlow(final String userId,
                             final String productId,
                             final String participantId,
                             @PurchaseFlowType String purchaseFlowType,
                             final String subOldPurchaseToken,
                             final IGGPaymentClientPurchasedListener purchasedListener);

    /**
     * 查询App已购买的商品.
     *
     * @param listener {@link IGGPaymentClientQueryPurchasesListener}.
     */
    public void queryPurchases(final IGGPaymentClientQueryPurchasesListener listener);

    /**
     * 确认购买.
     *
     * @param purchase        购买信息
     * @param validationToken 校验token
     * @param listener        {@link IGGPaymentClientAcknowledgePurchaseListener}.
     */
    void acknowledgePurchase(IGGPaymentClientPurchase purchase,
                             String validationToken,
                             final IGGPaymentClientAcknowledgePurchaseListener listener);

    /**
     * 消费掉（非消耗品确认被消费一次性）商品
     *
     * @param purchase        购买信息
     * @param validationToken 校验token
     * @param listener        {@link IGGPaymentClientConsumePurchaseListener}.
     */
    void consume(IGGPaymentClientPurchase purchase,
                 String validationToken,
                 final IGGPaymentClientConsumePurchaseListener listener);

    /**
     * 转给{@link android.app.Activity#onActivityResult(int, int, Intent)}.
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        返回数据
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * destroy.
     */
    public void destroy();

}
