package com.brateno.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game-storage server of the resource storage: the image upload (multipart
 * "usage", "sso_token" and the file part "file") keeps the file under an id made from its bytes
 * and a download key made from id and usage; the CDN pull on the API gateway ("resource_id",
 * "key") answers the file's URL on this server, its max age and review status; that URL serves
 * the bytes. Tests may also put a resource in directly.
 */
public final class GameStorage {
    public static final String UPLOAD = "/api/c/image/v1/upload";
    public static final String PULL = "/storage/game_storage/protracted/cdn/pull";
    public static final String FILES = "/cdn/";
    public static final String HOST = "game-storage.sdk.example";
    /**
     * Seconds a pulled URL stays valid.
     */
    public static final int MAX_AGE = 600;

    private static final Map<String, Stored> STORE = new ConcurrentHashMap<>();

    private static final class Stored {
        final String key;
        final String status;
        final byte[] bytes;

        Stored(String key, String status, byte[] bytes) {
            this.key = key;
            this.status = status;
            this.bytes = bytes;
        }
    }

    private GameStorage() {
    }

    public static void put(String resourceId, String key, String status, byte[] bytes) {
        STORE.put(resourceId, new Stored(key, status, bytes));
    }

    public static byte[] bytes(String resourceId) {
        Stored stored = STORE.get(resourceId);
        return stored == null ? null : stored.bytes;
    }

    static final class Upload implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Map<String, byte[]> parts = multipart(exchange);
            byte[] file = parts.get("file");
            String usage = parts.containsKey("usage") ? new String(parts.get("usage"), StandardCharsets.UTF_8) : "";
            String token = parts.containsKey("sso_token") ? new String(parts.get("sso_token"), StandardCharsets.UTF_8) : "";
            if (file == null || file.length == 0 || token.isEmpty()) {
                Replies.error(exchange, Replies.MISSING_PARAMETER, "file, usage and sso_token");
                return;
            }
            String id = hex(file);
            String key = hex((id + ":" + usage).getBytes(StandardCharsets.UTF_8)).substring(0, 16);
            put(id, key, "pass", file);
            Replies.ok(exchange, "{\"resource_id\":" + Replies.quote(id) + ",\"payload\":" + Replies.quote(usage)
                    + ",\"key\":" + Replies.quote(key) + ",\"status\":\"pass\",\"review\":false}");
        }
    }

    static final class Pull implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Map<String, String> params = Replies.parameters(exchange);
            Stored stored = STORE.get(String.valueOf(params.get("resource_id")));
            if (stored == null || !stored.key.equals(params.get("key"))) {
                Replies.error(exchange, Replies.UNKNOWN, "no such resource");
                return;
            }
            Replies.ok(exchange, "{\"url\":" + Replies.quote("https://" + HOST + FILES + params.get("resource_id"))
                    + ",\"max_age\":" + MAX_AGE + ",\"status\":" + Replies.quote(stored.status) + "}");
        }
    }

    static final class Files implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Stored stored = STORE.get(exchange.getRequestURI().getPath().substring(FILES.length()));
            if (stored == null) {
                Replies.send(exchange, 404, "{}");
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, stored.bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(stored.bytes);
            }
        }
    }

    /**
     * The parts of a multipart/form-data body by name.
     */
    static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            body = out.toByteArray();
        }
        byte[] delimiter = ("--" + type.substring(at + "boundary=".length()).trim()).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd > 0 && headersEnd < next) {
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
                int name = headers.indexOf("name=\"");
                if (name >= 0) {
                    String partName = headers.substring(name + 6, headers.indexOf('"', name + 6));
                    int contentStart = headersEnd + 4;
                    byte[] content = new byte[Math.max(0, next - 2 - contentStart)];
                    System.arraycopy(body, contentStart, content, 0, content.length);
                    parts.put(partName, content);
                }
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String hex(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.substring(0, 32);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
