/*
 * Wraps the JDK form encoder with UTF-8, so spaces become "+" and reserved characters become %XX;
 * for example, "a b&c" gives "a+b%26c".
 */
package com.garbelix.operations.migrate.utils;

import java.io.UnsupportedEncodingException;

/**
 * Form encoding of one value in UTF-8; null becomes "".
 */
public class URLEncoder {

    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return java.net.URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("URLEncoder", "", e);
            return value;
        }
    }
}
