package com.brateno.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reading requests and writing JSON replies for the stand-in server's handlers. Replies use the
 * SDK's envelope {"error": {"code", "message"}, "data": ...}; code 0 is success.
 */
final class Replies {
    /**
     * Stand-in business error codes.
     */
    static final int MISSING_PARAMETER = 1;
    static final int BAD_SIGNATURE = 2;
    static final int UNKNOWN = 3;

    private Replies() {
    }

    /**
     * The query parameters and, for a form body, the body's parameters, sorted by name.
     */
    static Map<String, String> parameters(HttpExchange exchange) throws IOException {
        Map<String, String> params = new TreeMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(body.toString(StandardCharsets.UTF_8), params);
            }
        }
        return params;
    }

    private static void parse(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static void ok(HttpExchange exchange, String dataJson) throws IOException {
        send(exchange, 200, "{\"error\":{\"code\":0,\"message\":\"\"},\"data\":" + dataJson + "}");
    }

    static void error(HttpExchange exchange, int code, String message) throws IOException {
        send(exchange, 200, "{\"error\":{\"code\":" + code + ",\"message\":\"" + message + "\"},\"data\":null}");
    }

    static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
