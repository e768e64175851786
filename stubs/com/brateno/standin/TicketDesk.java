package com.brateno.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the customer-service ticket server (cs-ticket hosts) that the ticket panel calls
 * with the page's session cookie (TSH_SESSION): the image upload (multipart "item_id" and the
 * image part "img0") keeps the image and answers its URL on this server, and the unread path
 * answers the number of replies of the session's tickets that a test posted. Replies are
 * {"code": 1, "msg", "data"}; code 0 is a refusal (no such session, no image). A test opens a
 * session, as the page's sign-in does, and posts replies. On the API gateway, the unread count
 * for a web SSO token (parameter sso_token) is what a test set for it, in the gateway's envelope;
 * a request without a token is refused.
 */
public final class TicketDesk {
    public static final String UPLOAD = "/upload/addTshImg";
    public static final String UNREAD = "/messages/unread";
    public static final String IMAGES = "/tsh/img/";
    public static final String GATEWAY_UNREAD = "/cs/ticket/messages_unread";
    public static final String HOST = "cs-ticket.primary.example";
    private static final String SESSION_COOKIE = "TSH_SESSION";

    private static final Map<String, AtomicInteger> UNREAD_REPLIES = new ConcurrentHashMap<>();
    private static final Map<String, Integer> UNREAD_BY_SSO_TOKEN = new ConcurrentHashMap<>();
    private static final List<byte[]> IMAGE_STORE = new CopyOnWriteArrayList<>();
    private static final AtomicInteger SESSIONS = new AtomicInteger();

    private TicketDesk() {
    }

    /**
     * A new signed-in session; its value is the TSH_SESSION cookie.
     */
    public static String openSession() {
        String session = "tsh-" + SESSIONS.incrementAndGet();
        UNREAD_REPLIES.put(session, new AtomicInteger());
        return session;
    }

    public static void postReply(String session) {
        UNREAD_REPLIES.get(session).incrementAndGet();
    }

    public static void setUnread(String ssoToken, int count) {
        UNREAD_BY_SSO_TOKEN.put(ssoToken, count);
    }

    public static byte[] image(int aid) {
        return IMAGE_STORE.get(aid - 1);
    }

    private static String session(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(SESSION_COOKIE) && UNREAD_REPLIES.containsKey(pair[1])) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    private static void reply(HttpExchange exchange, int code, String msg, String dataJson) throws IOException {
        Replies.send(exchange, 200, "{\"code\":" + code + ",\"msg\":" + Replies.quote(msg) + ",\"data\":" + dataJson + "}");
    }

    static final class Upload implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Map<String, byte[]> parts = GameStorage.multipart(exchange);
            String itemId = parts.containsKey("item_id") ? new String(parts.get("item_id"), StandardCharsets.UTF_8) : "";
            byte[] image = parts.get("img0");
            if (session(exchange) == null) {
                reply(exchange, 0, "not signed in", "{}");
            } else if (image == null || image.length == 0 || itemId.isEmpty()) {
                reply(exchange, 0, "item_id and img0", "{}");
            } else {
                IMAGE_STORE.add(image);
                int aid = IMAGE_STORE.size();
                reply(exchange, 1, "", "{\"url\":" + Replies.quote("https://" + HOST + IMAGES + aid)
                        + ",\"aid\":" + aid + ",\"item_id\":" + Replies.quote(itemId) + "}");
            }
        }
    }

    static final class Unread implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String session = session(exchange);
            if (session == null) {
                reply(exchange, 0, "not signed in", "{}");
            } else {
                reply(exchange, 1, "", "{\"count\":" + UNREAD_REPLIES.get(session).get() + "}");
            }
        }
    }

    static final class GatewayUnread implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String token = Replies.parameters(exchange).get("sso_token");
            if (token == null || token.isEmpty()) {
                Replies.error(exchange, Replies.MISSING_PARAMETER, "sso_token");
            } else {
                Replies.ok(exchange, "{\"count\":" + UNREAD_BY_SSO_TOKEN.getOrDefault(token, 0) + "}");
            }
        }
    }

    static final class Images implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            int aid = Integer.parseInt(exchange.getRequestURI().getPath().substring(IMAGES.length()));
            if (aid < 1 || aid > IMAGE_STORE.size()) {
                Replies.send(exchange, 404, "{}");
                return;
            }
            byte[] bytes = image(aid);
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
