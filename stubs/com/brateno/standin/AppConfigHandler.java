package com.brateno.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

/**
 * GET primary/{gameId}/{key} (signed by the game): the game's primary app config for the key,
 * with the server time in seconds and the client's IP added.
 */
final class AppConfigHandler implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = Replies.parameters(exchange);
        String[] parts = exchange.getRequestURI().getPath().split("/");
        // "", "primary", gameId, key
        if (parts.length != 4 || !parts[2].equals(params.get("game_id"))) {
            Replies.error(exchange, Replies.MISSING_PARAMETER, "path must be primary/{game_id}/{key}");
            return;
        }
        try {
            if (!Games.signatureValid(params)) {
                Replies.error(exchange, Replies.BAD_SIGNATURE, "bad signature");
                return;
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String config = Games.primaryConfig(parts[2], parts[3]);
        if (config == null) {
            Replies.error(exchange, Replies.UNKNOWN, "no config " + parts[3]);
            return;
        }
        String fields = config.trim();
        String extra = "\"server_time\":" + System.currentTimeMillis() / 1000
                + ",\"client_ip\":" + Replies.quote(exchange.getRemoteAddress().getAddress().getHostAddress());
        String body = fields.equals("{}") ? "{" + extra + "}" : "{" + extra + "," + fields.substring(1);
        Replies.ok(exchange, body);
    }
}
