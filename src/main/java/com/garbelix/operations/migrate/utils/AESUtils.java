package com.garbelix.operations.migrate.utils;

/**
 * DECODES NOTHING. The only caller is AdaptedVersionParser, which decrypts the hidden family
 * configuration (conf.toml.txt) with keys the code hides. The project keeps that configuration
 * hidden, so this call returns null and the parser ends in its "decrypt error" path.
 */
public class AESUtils {

    /**
     * None of the arguments is read.
     */
    public static byte[] decryptReturnBytes(String base64Data, String key, byte[] iv) {
        Log.e("AESUtils", "the family configuration is not decoded here.");
        return null;
    }
}
