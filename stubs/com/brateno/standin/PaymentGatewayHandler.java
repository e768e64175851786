package com.brateno.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

/**
 * POST a store purchase for delivery to the game: Google Play, Huawei and Bazaar (signed_data,
 * the order's JSON with its purchaseToken and productId, and a signature), Samsung (purchase_id)
 * or Amazon (receipt_id, amazon_user_id). The order is delivered once (recorded in Payments) and
 * answered as delivered every time. The API gateway paths answer {"error": {"code", "retryable",
 * "retry_interval"}, "data": {"state": 2}}; the older callback path (gameid in the query)
 * answers {"code": "2"}, or "-1" for a request it can't take. The store's signature can't be
 * checked here, so only its presence is.
 */
final class PaymentGatewayHandler implements HttpHandler {
    enum Store { ANDROID, SAMSUNG, AMAZON, ANDROID_CALLBACK }

    static final int RETRY_INTERVAL = 30;
    private final Store store;

    PaymentGatewayHandler(Store store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = Replies.parameters(exchange);
        String gameId = params.get(store == Store.ANDROID_CALLBACK ? "gameid" : "game_id");
        String order = order(params);
        if (!"POST".equals(exchange.getRequestMethod()) || gameId == null || isEmpty(params.get("u_id")) || order == null) {
            if (store == Store.ANDROID_CALLBACK) {
                Replies.send(exchange, 200, "{\"code\":\"-1\"}");
            } else {
                Replies.send(exchange, 200, "{\"error\":{\"code\":" + Replies.MISSING_PARAMETER
                        + ",\"message\":\"no purchase to deliver\",\"retryable\":false,\"retry_interval\":"
                        + RETRY_INTERVAL + "},\"data\":null}");
            }
            return;
        }
        Payments.deliver(gameId, order, params.get("payload"));
        if (store == Store.ANDROID_CALLBACK) {
            Replies.send(exchange, 200, "{\"code\":\"2\"}");
        } else {
            Replies.send(exchange, 200, "{\"error\":{\"code\":0,\"message\":\"\",\"retryable\":false,\"retry_interval\":"
                    + RETRY_INTERVAL + "},\"data\":{\"state\":2}}");
        }
    }

    /**
     * The store's order id of the purchase; null when the request doesn't carry a whole one.
     */
    private String order(Map<String, String> params) {
        switch (store) {
            case SAMSUNG:
                return isEmpty(params.get("purchase_id")) ? null : params.get("purchase_id");
            case AMAZON:
                return isEmpty(params.get("amazon_user_id")) || isEmpty(params.get("receipt_id")) ? null : params.get("receipt_id");
            default:
                if (isEmpty(params.get("signature"))) {
                    return null;
                }
                try {
                    JSONObject signed = new JSONObject(params.get("signed_data"));
                    String token = signed.optString("purchaseToken");
                    return token.isEmpty() || signed.optString("productId").isEmpty() ? null : token;
                } catch (Exception e) {
                    return null;
                }
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
