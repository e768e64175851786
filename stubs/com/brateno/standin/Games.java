package com.brateno.standin;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * What the stand-in server knows of each game: its secret key, its primary app configs by key,
 * and whether its APK updates come from the backup channel. Tests register games here; nothing
 * is known until they do.
 */
public final class Games {
    private static final Map<String, String> SECRET_KEYS = new ConcurrentHashMap<>();
    private static final Map<String, String> PRIMARY_CONFIGS = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> BACKUP_CHANNEL = new ConcurrentHashMap<>();

    private Games() {
    }

    public static void register(String gameId, String secretKey) {
        SECRET_KEYS.put(gameId, secretKey);
    }

    /**
     * The config's fields as a JSON object text, served for GET primary/{gameId}/{key}.
     */
    public static void putPrimaryConfig(String gameId, String key, String configJson) {
        PRIMARY_CONFIGS.put(gameId + "/" + key, configJson);
    }

    public static void setBackupChannel(String gameId, boolean fromBackupChannel) {
        BACKUP_CHANNEL.put(gameId, fromBackupChannel);
    }

    static String primaryConfig(String gameId, String key) {
        return PRIMARY_CONFIGS.get(gameId + "/" + key);
    }

    static boolean backupChannel(String gameId) {
        return Boolean.TRUE.equals(BACKUP_CHANNEL.get(gameId));
    }

    /**
     * True when params carry game_id of a registered game and "sign", the lowercase hex
     * HMAC-SHA256 with its secret key of the other parameters sorted by name as "k=v&k=v".
     */
    static boolean signatureValid(Map<String, String> sortedParams) throws Exception {
        String secret = SECRET_KEYS.get(String.valueOf(sortedParams.get("game_id")));
        String sign = sortedParams.get("sign");
        if (secret == null || sign == null) {
            return false;
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : sortedParams.entrySet()) {
            if (entry.getKey().equals("sign")) {
                continue;
            }
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString().equals(sign);
    }
}
