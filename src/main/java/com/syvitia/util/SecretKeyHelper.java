package com.syvitia.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns a key literal into the AES key text used for local encrypted storage: the literal is
 * mixed through SHA-256 and the first 32 hex digits are kept, so any literal gives a 128-bit key.
 */
public class SecretKeyHelper {
    public String mix(String source) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // The 16 bytes give 32 hex characters. AESUtils takes their UTF-8 bytes as a 32-byte
            // key.
            for (int i = 0; i < 16; i++) {
                // %02x keeps the leading zero, e.g. 0x0a gives "0a". A negative byte prints as two
                // digits, e.g. -1 gives "ff".
                sb.append(String.format("%02x", digest[i]));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this isn't expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
