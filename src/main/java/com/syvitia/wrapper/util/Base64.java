package com.syvitia.wrapper.util;

/**
 * Base64 text to bytes.
 */
public class Base64 {
    /**
     * Ignores line breaks; throws IllegalArgumentException on text that is not Base64.
     */
    public static byte[] decode(String text) {
        // DEFAULT uses the standard alphabet, not the URL-safe one.
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }
}
