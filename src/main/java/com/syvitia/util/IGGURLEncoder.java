package com.syvitia.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * UTF-8 form encoding of one query or body value; a null value encodes to "".
 */
public class IGGURLEncoder {
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // Spaces become "+" as form encoding requires, e.g. "a b&c" gives "a+b%26c".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
