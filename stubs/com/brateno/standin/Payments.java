package com.brateno.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the stand-in payment server knows of each game: the shop's items on each store channel,
 * the players' purchase limitations, and the purchases it has delivered (and subscriptions it
 * was notified of). Tests set the shop and read the deliveries here; nothing is sold until they
 * set it.
 */
public final class Payments {
    private static final Map<String, List<String>> ITEMS = new ConcurrentHashMap<>();
    private static final Map<String, Integer> LIMITS = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, String>> DELIVERED = new ConcurrentHashMap<>();
    private static final Map<String, String> SUBSCRIBED = new ConcurrentHashMap<>();

    private Payments() {
    }

    /**
     * An item of the game's shop on a channel ("android", "samsung", "amazonmobile"), as the card
     * list gives it: {"id", "name", "point", "category" (1 consumable, 2 subscription),
     * "type" (the item's category, 11 for repayment), "price_usd", ...}.
     */
    public static void addItem(String gameId, String channel, String itemJson) {
        ITEMS.computeIfAbsent(gameId + "/" + channel, k -> new ArrayList<>()).add(itemJson);
    }

    public static void setPurchaseLimit(String gameId, String iggId, int limit) {
        LIMITS.put(gameId + "/" + iggId, limit);
    }

    /**
     * The purchases delivered to the game: store order (purchase token, purchase id or receipt
     * id) to the payload the SDK sent with it.
     */
    public static Map<String, String> delivered(String gameId) {
        return DELIVERED.computeIfAbsent(gameId, k -> new ConcurrentHashMap<>());
    }

    public static void reset() {
        ITEMS.clear();
        LIMITS.clear();
        DELIVERED.clear();
        SUBSCRIBED.clear();
    }

    static List<String> items(String gameId, String channel) {
        List<String> items = ITEMS.get(gameId + "/" + channel);
        return items == null ? new ArrayList<>() : new ArrayList<>(items);
    }

    static boolean hasShop(String gameId) {
        for (String key : ITEMS.keySet()) {
            if (key.startsWith(gameId + "/")) {
                return true;
            }
        }
        return false;
    }

    static int purchaseLimit(String gameId, String iggId) {
        Integer limit = LIMITS.get(gameId + "/" + iggId);
        return limit == null ? 0 : limit;
    }

    /**
     * Records the delivery; false when the order was delivered before.
     */
    static boolean deliver(String gameId, String order, String payload) {
        return delivered(gameId).putIfAbsent(order, payload == null ? "" : payload) == null;
    }

    /**
     * Records the player's subscription to the product by its transaction; false when the
     * transaction was notified before.
     */
    static boolean subscribe(String gameId, String iggId, String productId, String transactionId) {
        return SUBSCRIBED.putIfAbsent(gameId + "/" + transactionId, iggId + "/" + productId) == null;
    }

    static boolean subscribed(String gameId, String iggId, String productId) {
        for (Map.Entry<String, String> entry : SUBSCRIBED.entrySet()) {
            if (entry.getKey().startsWith(gameId + "/") && entry.getValue().equals(iggId + "/" + productId)) {
                return true;
            }
        }
        return false;
    }
}
