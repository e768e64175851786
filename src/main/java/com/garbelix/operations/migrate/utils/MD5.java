package com.garbelix.operations.migrate.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex text.
 */
public class MD5 {

    /**
     * The MD5 of the UTF-8 bytes of the text; "" for null.
     */
    public String getMD5ofStr(String text) {
        if (text == null) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF stops negative bytes from sign-extending, and %02x pads each
                // byte to two digits, so the result is 32 characters.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Callers get "" here just as for null input, so an empty result does not prove the
            // text was null.
            Log.e("MD5", "", e);
            return "";
        }
    }

    /**
     * The MD5 of the text's bytes, the same digest as getMD5ofStr.
     */
    public String getMD5ofBytes(String text) {
        return getMD5ofStr(text);
    }
}
