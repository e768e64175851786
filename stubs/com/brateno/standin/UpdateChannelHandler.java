package com.brateno.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

/**
 * GET gp/{gameId}/{iggId}?udid&brand&model (signed by the game): whether this game's APK updates
 * come from the backup channel.
 */
final class UpdateChannelHandler implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = Replies.parameters(exchange);
        String[] parts = exchange.getRequestURI().getPath().split("/");
        // "", "gp", gameId, iggId
        if (parts.length != 4 || parts[3].isEmpty() || !parts[2].equals(params.get("game_id"))
                || !params.containsKey("udid") || !params.containsKey("brand") || !params.containsKey("model")) {
            Replies.error(exchange, Replies.MISSING_PARAMETER, "path must be gp/{game_id}/{igg_id} with udid, brand, model");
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
        Replies.ok(exchange, "{\"from_backup_channel\":" + Games.backupChannel(parts[2]) + "}");
    }
}
