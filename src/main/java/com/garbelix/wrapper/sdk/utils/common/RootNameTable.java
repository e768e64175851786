/*
 * Holds encrypted domain strings and decrypts each one on request through AESUtils, using a single
 * shared key. Each public method decrypts one constant and returns the result. If decryption
 * throws, it logs the exception and returns its initial empty result instead. Nothing is cached,
 * so every call decrypts again.
 */
package com.garbelix.wrapper.sdk.utils.common;

import android.util.Log;

import com.syvitia.util.AESUtils;

public class RootNameTable {
    /**
     * Log tag for every method's error log. It differs from the class name, so filter logs by this
     * string.
     */
    private static final String TAG = "URLObfuscator";

    /**
     * The one key passed to every decrypt call here. Changing it changes the result of all ten
     * accessors together.
     */
    private static final String SECRET_KEY_DOMAIN = "AES_KEY_PLACEHOLDER";
    /**
     * Ciphertexts used only by the accessors below; each accessor decrypts exactly one of them.
     */
    private static final String DOMAIN_PRIMARY = "fbw3xywdzRDwEeHjG2G6UA==";
    private static final String DOMAIN_XHG = "/sNvycnMJ7xsODFSVNFx/w==";
    private static final String DOMAIN_SRO = "2C/7Ug0zRoU76hwLaBzCzqN+zhXjI9gM+G8AdlVizMk=";
    private static final String DOMAIN_MINOR = "vGp4JF3L0XQp8dNhK6hepA";
    private static final String DOMAIN_TYN = "ug5FzlaOR+6iBoF2fikZcw==";
    private static final String DOMAIN_LGS = "P91nLI7TVRuIPxuvm1u029zkfHTOJRzrbB1ySj/ZMO8=";
    private static final String DOMAIN_FSY = "pUJxsla8y+p5kaRzKV3UdUKcu9F+x56w9i26+kA8eLQ=";
    private static final String DOMAIN_GSH = "Ygo4rYoOlw+07PLo8tzQ8pkhcZeTCYnzcmIFYE37ZYE=";
    private static final String SENSITIVE_DOMAIN_ONE = "/zPGxTsjeV5pDXTvIyDyHg==";
    private static final String DOMAIN_GLOBAL = "l3zdFnekNOXbjVge8FJFPQ==";

    /**
     * Any exception from decrypt, such as malformed input or a wrong key, is logged and never
     * reaches the caller.
     */
    public static String minor() {
        String result = "";

        try {
            result = AESUtils.decrypt(DOMAIN_MINOR, SECRET_KEY_DOMAIN);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        return result;
    }

    /**
     * Same pattern as minor(), applied to DOMAIN_PRIMARY.
     */
    public static String primary() {
        String result = "";

        try {
            result = AESUtils.decrypt(DOMAIN_PRIMARY, SECRET_KEY_DOMAIN);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        return result;
    }

    /**
     * Same pattern, applied to DOMAIN_SRO.
     */
    public static String sro() {
        String result = "";

        try {
            result = AESUtils.decrypt(DOMAIN_SRO, SECRET_KEY_DOMAIN);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        return result;
    }

    /**
     * Same pattern, applied to DOMAIN_XHG.
     */
    public static String xhg() {
        String result = "";

        try {
            result = AESUtils.decrypt(DOMAIN_XHG, SECRET_KEY_DOMAIN);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        return result;
    }

    /**
     * Same pattern, applied to DOMAIN_TYN.
     */
    public static String tyn() {
        String result = "";

        try {
            result = AESUtils.decrypt(DOMAIN_TYN, SECRET_KEY_DOMAIN);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        return result;
    }

    /**
     * Same pattern, applied to DOMAIN_FSY.
     */
    public static String fsy() {
        String result = "";

        try {
            result = AESUtils.decrypt(DOMAIN_FSY, SECRET_KEY_DOMAIN);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        return result;
    }

    /**
     * Same pattern, applied to DOMAIN_LGS.
     */
    public static String lgs() {
        String result = "";

        try {
            result = AESUtils.decrypt(DOMAIN_LGS, SECRET_KEY_DOMAIN);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        return result;
    }

    /**
     * Same pattern, applied to DOMAIN_GSH.
     */
    public static String gsh() {
        String result = "";

        try {
            result = AESUtils.decrypt(DOMAIN_GSH, SECRET_KEY_DOMAIN);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        return result;
    }

    /**
     * Decrypts SENSITIVE_DOMAIN_ONE. The method name and the constant name differ, so a change to
     * one must be matched in the other.
     */
    public static String mainlandChina() {
        String result = "";

        try {
            result = AESUtils.decrypt(SENSITIVE_DOMAIN_ONE, SECRET_KEY_DOMAIN);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        return result;
    }

    /**
     * Same pattern, applied to DOMAIN_GLOBAL. Exceptions never escape.
     */
    public static String global() {
        String result = "";

        try {
            result = AESUtils.decrypt(DOMAIN_GLOBAL, SECRET_KEY_DOMAIN);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        return result;
    }
}
