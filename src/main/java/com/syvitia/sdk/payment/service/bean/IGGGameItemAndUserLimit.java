/*
 * Holds one shop load's result as passed to the constructor: the lists are kept and returned as
 * given, not copied, and nothing changes them after construction.
 */
package com.syvitia.sdk.payment.service.bean;

import com.syvitia.sdk.payment.bean.IGGGameItem;

import java.util.List;

/**
 * The shop's subscription and in-app items and the player's purchase limitation
 * (IGGPaymentPurchaseLimitation's value).
 */
public class IGGGameItemAndUserLimit {
    private List<IGGGameItem> gameSubItems;
    private List<IGGGameItem> gameItems;
    /**
     * PaymentServiceAGImpl only builds this with a limit of 0 or more.
     */
    private int purchaseLimit;

    public IGGGameItemAndUserLimit(List<IGGGameItem> gameSubItems, List<IGGGameItem> gameItems, int purchaseLimit) {
        this.gameSubItems = gameSubItems;
        this.gameItems = gameItems;
        this.purchaseLimit = purchaseLimit;
    }

    public List<IGGGameItem> getIGGGameSubItems() {
        return gameSubItems;
    }

    public List<IGGGameItem> getIGGGameItems() {
        return gameItems;
    }

    public int getPurchaseLimit() {
        return purchaseLimit;
    }
}
