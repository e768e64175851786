package com.brateno.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

/**
 * The payment server's subscriptions (the older PMS paths): POST /Android/Sub/notify records the
 * player's subscription by its store transaction (u_id, game_id and transaction_id in the query,
 * signed_data with the productId and a signature in the body), a transaction notified before is
 * error 120413; GET /Trade/App/isSubscriptionAvailable (u_id, game_id, product_id) says whether
 * the player can still subscribe, that is holds no subscription to the product. Errors carry
 * "retryable" and "retry_interval".
 */
final class SubscriptionHandler implements HttpHandler {
    static final int ALREADY_NOTIFIED = 120413;
    private final boolean notify;

    SubscriptionHandler(boolean notify) {
        this.notify = notify;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = Replies.parameters(exchange);
        String iggId = params.get("u_id");
        String gameId = params.get("game_id");
        String productId = notify ? productId(params) : params.get("product_id");
        String transactionId = params.get("transaction_id");
        if (isEmpty(iggId) || isEmpty(gameId) || isEmpty(productId) || (notify && isEmpty(transactionId))) {
            error(exchange, Replies.MISSING_PARAMETER);
            return;
        }
        if (!notify) {
            Replies.ok(exchange, "{\"is_available\":" + !Payments.subscribed(gameId, iggId, productId) + "}");
        } else if (Payments.subscribe(gameId, iggId, productId, transactionId)) {
            Replies.ok(exchange, "{\"u_id\":" + Replies.quote(iggId) + "}");
        } else {
            error(exchange, ALREADY_NOTIFIED);
        }
    }

    /**
     * The subscribed product of a signed store order; null without one.
     */
    private static String productId(Map<String, String> params) {
        if (isEmpty(params.get("signature"))) {
            return null;
        }
        try {
            String productId = new JSONObject(params.get("signed_data")).optString("productId");
            return productId.isEmpty() ? null : productId;
        } catch (Exception e) {
            return null;
        }
    }

    private static void error(HttpExchange exchange, int code) throws IOException {
        Replies.send(exchange, 200, "{\"error\":{\"code\":" + code + ",\"message\":\"\",\"retryable\":false,"
                + "\"retry_interval\":" + PaymentGatewayHandler.RETRY_INTERVAL + "},\"data\":null}");
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
