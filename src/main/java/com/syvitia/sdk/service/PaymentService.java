package com.syvitia.sdk.service;

import com.syvitia.sdk.service.listener.PaymentItemsAndUserLimitListener;

/**
 * The payment server's shop: the items sold on a channel and the player's purchase limitation.
 */
public interface PaymentService {

    /**
     * @param iggId     the player
     * @param channel   the store's channel ("android", "samsung", "amazonmobile")
     * @param lang      the language of the item names; null or empty for the server's own
     * @param inAppOnly true to leave the subscription items out
     */
    void loadItemsAndUserLimit(String iggId, String channel, String lang, boolean inAppOnly, PaymentItemsAndUserLimitListener listener);
}
