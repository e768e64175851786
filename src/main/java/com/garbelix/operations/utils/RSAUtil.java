package com.garbelix.operations.utils;

import java.security.GeneralSecurityException;

/**
 * DECODES NOTHING. The only caller is AdaptedVersionParser, which unwraps the hidden family
 * configuration's AES key and IV with it and checks the configuration's signature. The project
 * keeps that configuration hidden: decryptWithRSA always throws and verifyRsaSign always refuses,
 * so the family URLs end in FamilyUrlManager's error placeholders.
 */
public class RSAUtil {

    /**
     * The parameters are ignored. Every call throws GeneralSecurityException, so callers always
     * take their error path.
     */
    public static String decryptWithRSA(String publicKeyBase64, String cipherBase64) throws Exception {
        throw new GeneralSecurityException("the family configuration keys are not decoded here.");
    }

    public static boolean verifyRsaSign(String publicKeyBase64, String content, byte[] sign) {
        return false;
    }
}
