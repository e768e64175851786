/*
 * Keeps the last loaded in-app and subscription item lists in static fields that every instance
 * shares for the life of the process.
 */
package com.syvitia.sdk.payment.flow.cache;

import com.syvitia.sdk.payment.bean.IGGGameItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of the last load, kept for this process: a later load that fails shows them first.
 */
public class IGGPaymentItemsCacheManager {
    private static List<IGGGameItem> gameItems;
    private static List<IGGGameItem> gameSubsItems;

    public void saveGameItems(List<IGGGameItem> items) {
        // Locks on the class object, so saves and loads from any instance exclude each other.
        synchronized (IGGPaymentItemsCacheManager.class) {
            // Copied on save and on load, so no caller's list can change the cache; null clears
            // it.
            gameItems = items == null ? null : new ArrayList<>(items);
        }
    }

    public void saveGameSubsItems(List<IGGGameItem> items) {
        synchronized (IGGPaymentItemsCacheManager.class) {
            gameSubsItems = items == null ? null : new ArrayList<>(items);
        }
    }

    public List<IGGGameItem> loadGameItems() {
        synchronized (IGGPaymentItemsCacheManager.class) {
            return gameItems == null ? null : new ArrayList<>(gameItems);
        }
    }

    public List<IGGGameItem> loadGameSubsItems() {
        synchronized (IGGPaymentItemsCacheManager.class) {
            return gameSubsItems == null ? null : new ArrayList<>(gameSubsItems);
        }
    }
}
