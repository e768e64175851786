package com.syvitia.aws.auth;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the stand-in for the relocated AWS SDK: AWS Signature Version 4 of a request with no
 * query string, as the Kinesis recorder sends them.
 */
public final class AWS4Signer {
    public static final String ALGORITHM = "AWS4-HMAC-SHA256";

    private AWS4Signer() {
    }

    /**
     * The hex signature of a request; headers are the signed headers, by lower-case name;
     * amzDate is the x-amz-date value (yyyyMMdd'T'HHmmss'Z').
     */
    public static String signature(String secretKey, String region, String service, String amzDate,
                                   String method, String path, Map<String, String> headers, byte[] body) {
        StringBuilder canonical = new StringBuilder(method).append('\n').append(path).append("\n\n");
        Map<String, String> sorted = new TreeMap<>(headers);
        for (Map.Entry<String, String> header : sorted.entrySet()) {
            // Only leading and trailing spaces are trimmed. Signature Version 4 also folds inner
            // runs of spaces into one, and the Kinesis recorder's header values contain none.
            canonical.append(header.getKey()).append(':').append(header.getValue().trim()).append('\n');
        }
        canonical.append('\n').append(signedHeaders(sorted)).append('\n').append(hex(sha256(body)));
        String date = amzDate.substring(0, 8);
        String toSign = ALGORITHM + "\n" + amzDate + "\n" + scope(date, region, service) + "\n"
                + hex(sha256(canonical.toString().getBytes(StandardCharsets.UTF_8)));
        byte[] key = hmac(("AWS4" + secretKey).getBytes(StandardCharsets.UTF_8), date);
        key = hmac(key, region);
        key = hmac(key, service);
        key = hmac(key, "aws4_request");
        return hex(hmac(key, toSign));
    }

    /**
     * The Authorization header's value for the signed request.
     */
    public static String authorization(AWSCredentials credentials, String region, String service, String amzDate,
                                       String method, String path, Map<String, String> headers, byte[] body) {
        String signature = signature(credentials.getAWSSecretKey(), region, service, amzDate, method, path, headers, body);
        return ALGORITHM + " Credential=" + credentials.getAWSAccessKeyId() + "/" + scope(amzDate.substring(0, 8), region, service)
                + ", SignedHeaders=" + signedHeaders(new TreeMap<>(headers)) + ", Signature=" + signature;
    }

    private static String scope(String date, String region, String service) {
        return date + "/" + region + "/" + service + "/aws4_request";
    }

    private static String signedHeaders(Map<String, String> sorted) {
        StringBuilder names = new StringBuilder();
        for (String name : sorted.keySet()) {
            if (names.length() > 0) {
                names.append(';');
            }
            names.append(name);
        }
        return names.toString();
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hmac(byte[] key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
