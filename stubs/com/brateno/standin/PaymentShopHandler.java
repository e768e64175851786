package com.brateno.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

/**
 * POST game_id, u_id, channel: the shop's items on the channel (/pay/hub/get_card_list, data
 * {"list": [...]}) or the player's purchase limitation (/pay/hub/get_user_limit, data
 * {"purchase_limit": n}), from what the test set in Payments; a game with no shop is an error.
 */
final class PaymentShopHandler implements HttpHandler {
    private final boolean cardList;

    PaymentShopHandler(boolean cardList) {
        this.cardList = cardList;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = Replies.parameters(exchange);
        String gameId = params.get("game_id");
        String iggId = params.get("u_id");
        if (gameId == null || iggId == null || iggId.isEmpty() || (cardList && params.get("channel") == null)) {
            Replies.error(exchange, Replies.MISSING_PARAMETER, "game_id, u_id and channel");
            return;
        }
        if (!Payments.hasShop(gameId)) {
            Replies.error(exchange, Replies.UNKNOWN, "no shop for game " + gameId);
            return;
        }
        if (cardList) {
            Replies.ok(exchange, "{\"list\":[" + String.join(",", Payments.items(gameId, params.get("channel"))) + "]}");
        } else {
            Replies.ok(exchange, "{\"purchase_limit\":" + Payments.purchaseLimit(gameId, iggId) + "}");
        }
    }
}
