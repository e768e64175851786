/*
 * Builds the signed header set an API gateway expects for one outgoing request: a GMT Date, a
 * SHA-256 body Digest for non-GET requests, device, family, game and nonce headers, then an
 * HMAC-SHA256 Authorization, and finally a random trace id. The Authorization signs every
 * non-empty header gathered so far plus the request line. Credentials come from the config proxy
 * once, at construction, while server time and guest device id are read from the compat proxy on
 * each build call. build must put every signed header into the map before generateAuthorization
 * runs, because the signature covers only what the map holds at that moment.
 */
package com.garbelix.operations.migrate.service.request.api;

import android.text.TextUtils;

import com.garbelix.operations.migrate.IdsManager;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.utils.Base64;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class APIGatewayDefaultHeadersBuilder implements APIGatewayHeadersBuilder {
    /**
     * Supplies the time passed to new Date for the Date header, read as epoch milliseconds, and
     * the guest device id sent as x-gpc-udid.
     */
    public interface CompatProxy {
        long getServerTime();

        String getGuestDeviceId();
    }

    /**
     * Hex digits from which getTraceId draws its 16 characters.
     */
    public static final char[] RANDOM_STRING = "0123456789abcdef".toCharArray();

    public static final String TAG = "APIGatewayDefaultHeadersBuilder";

    public static final String CONTENT_CHARSET = "UTF-8";

    public static final String HMAC_ALGORITHM = "HmacSHA256";

    /**
     * Left null when the config proxy is null; a null or empty secretKey then makes the signature
     * an empty string.
     */
    public String gameId;
    public String secretKey;
    public String secretToken;

    public String UIID;

    public CompatProxy compatProxy;

    public APIGatewayDefaultHeadersBuilder(APIGatewayConfigProxy configProxy,
                                    CompatProxy compatProxy) {
        if (configProxy != null) {
            gameId = configProxy.getGameId();
            secretKey = configProxy.getSecretKey();
            secretToken = configProxy.getToken();
        }
        // Read once here, so a UIID set later in IdsManager is not picked up by this builder.
        UIID = IdsManager.sharedInstance().getUIID();
        this.compatProxy = compatProxy;
    }

    @Override
    public Map<String, String> build(HTTPRequest request) {

        Map<String, String> headers = new HashMap<>();

        // Date
        Date date;
        if (compatProxy != null) {
            date = new Date(compatProxy.getServerTime());
        } else {
            date = new Date();
        }
        // Locale.US keeps day and month names in English whatever the device locale; the pattern
        // has no zone field, so " GMT" is appended by hand after the formatter is forced to GMT.
        DateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        String dateStr = df.format(date) + " GMT";
        headers.put("Date", dateStr);

        // Digest
        String digest = null;
        // GET requests never get a Digest header. For other methods, a non-empty
        // flag_ignore_apigateway_digest header turns the digest off and is then removed from the
        // request headers.
        if (!"GET".equals(request.getMethod())) {
            boolean isDigestEnable = true;
            //根据headers中的标记,判断是否需要添加Digest
            if (!TextUtils.isEmpty(request.getHeaders().get("flag_ignore_apigateway_digest"))) {
                LogUtils.d(TAG, "http config ignore body digest");
                isDigestEnable = false;
                //处理完成后，移除headers中的标记
                request.getHeaders().remove("flag_ignore_apigateway_digest");
            }
            if (isDigestEnable) { // 添加Digest校验的逻辑
                // A null body and a zero-length body both hash the empty byte array, so they
                // produce the same Digest.
                if (request.getBody() == null) {
                    digest = Base64.encode(getSHA256bytes("".getBytes()));
                } else if (request.getBody().length() != 0) {
                    byte[] bytes = new byte[0];
                    ByteArrayOutputStream outputStream = null;
                    try {
                        outputStream = new ByteArrayOutputStream();
                        // If reading or hashing throws, bytes stays the empty array, digest
                        // becomes null and no Digest header is added.
                        request.getBody().readBytes(outputStream, null);
                        bytes = getSHA256bytes(outputStream.toByteArray());
                    } catch (Exception e) {
                        LogUtils.e(TAG, "", e);
                    }
                    if (bytes == null || bytes.length == 0) {
                        digest = null;
                    } else {
                        digest = Base64.encode(bytes);
                    }
                } else {
                    digest = Base64.encode(getSHA256bytes("".getBytes()));
                }
            }
        }
        if (digest != null) {
            // The value takes the form SHA-256=<Base64 of the 32-byte hash>.
            headers.put("Digest", "SHA-256=" + digest);
        }

        // X-GPC-UDID
        if (this.compatProxy != null) {
            if (!TextUtils.isEmpty(compatProxy.getGuestDeviceId())) {
                headers.put("x-gpc-udid", compatProxy.getGuestDeviceId());
            }
        } else {
            headers.put("x-gpc-udid", "");
            LogUtils.e(TAG, "getDeviceRegisterId is null.");
        }

        // X-GPC-UDID
        if (!TextUtils.isEmpty(UIID)) {
            headers.put("x-gpc-udid", UIID);
        }
        // X-GPC-FAMILY
        headers.put("x-gpc-family", ModulesManager.getFamilyUrlManager().getIdAlias());

        // X-GPC-GAME-ID: Game ID
        headers.put("x-gpc-game-id", getGameId());

        // X-GPC-NONCE
        headers.put("x-gpc-nonce", String.valueOf((int) (Math.random() * Integer.MAX_VALUE)));
        // X-GPC-EVO
        headers.put("x-gpc-evo", "1;gpc=s2");

        // AUTHORIZATION
        headers.put("Authorization", generateAuthorization(headers, request));

        //trace id
        headers.put("x-gpc-trace-id", getTraceId());
        return headers;
    }

    public String getGameId() {
        return gameId;
    }

    /**
     * Builds stringToSign as one "name: value" line per non-empty header, followed by the request
     * line "METHOD path[?query]", plus a matching space-separated name list ending in
     * request-line. Header names are lowercased. Both builders prepend in the same loop, so names
     * and lines stay in the same order whatever order the HashMap yields. For example, keys Date
     * then x-gpc-nonce give headers "x-gpc-nonce date request-line" and a string starting
     * "x-gpc-nonce: N\ndate: D\nGET /p". A null URL yields an empty Authorization.
     */
    private String generateAuthorization(Map<String, String> headers, HTTPRequest request) {
        if (request.getUrl() == null) {
            LogUtils.e("", "Generate authorization error,url is null.");
            return "";
        }

        String method = request.getMethod();
        String path = request.getUrl().getPath();
        String query = request.getUrl().getQuery();
        StringBuilder headersStr = new StringBuilder();
        StringBuilder stringToSign = new StringBuilder();
        stringToSign.append(method);
        stringToSign.append(" ");
        stringToSign.append(path);
        if (!TextUtils.isEmpty(query)) {
            stringToSign.append("?");
            stringToSign.append(query);
        }
        for (String header : headers.keySet()) {
            String value = headers.get(header);
            String headerName = header.toLowerCase(Locale.US);
            if (value != null && value.length() > 0) {
                headersStr.insert(0, headerName + " ");
                stringToSign.insert(0, headerName + ": " + value + "\n");
            }
        }
        headersStr.append("request-line");

        String signature = getHmacAlgorithmResult(HMAC_ALGORITHM, stringToSign.toString());
        // secretToken goes into the username field; the result reads hmac username="...",
        // algorithm="hmac-sha256", headers="...", signature="...".
        String authorization = "hmac username=\"" + secretToken + "\", ";
        authorization += "algorithm=\"hmac-sha256\", ";
        authorization += "headers=\"" + headersStr.toString() + "\", ";
        authorization += "signature=\"" + signature + "\"";
        return authorization;
    }

    /**
     * Returns the Base64 HMAC of stringToSign keyed by secretKey, with both encoded as UTF-8; a
     * null or empty key, or any of the three caught failures, yields an empty signature.
     */
    private String getHmacAlgorithmResult(String algorithm, String stringToSign) {
        if (secretKey == null || "".equals(secretKey)) {
            return "";
        }

        Mac mac;
        try {
            mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(secretKey.getBytes(CONTENT_CHARSET), mac.getAlgorithm()));
            byte[] rawResult = mac.doFinal(stringToSign.getBytes(CONTENT_CHARSET));
            return Base64.encode(rawResult);
        } catch (NoSuchAlgorithmException e) {
            LogUtils.e(TAG, "", e);
            return "";
        } catch (InvalidKeyException e) {
            LogUtils.e(TAG, "", e);
            return "";
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG, "", e);
            return "";
        }
    }

    /**
     * Returns the 32-byte SHA-256 hash of the input, or null when the platform has no SHA-256
     * implementation.
     */
    public static byte[] getSHA256bytes(byte[] bytes) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-256");
            md.reset();
            md.update(bytes);
            return md.digest();
        } catch (NoSuchAlgorithmException ex) {
            LogUtils.e(TAG, "", ex);
        }
        return null;
    }

    /**
     * Uses a new Random on each call and returns 16 characters drawn independently from the hex
     * digits; for example, drawn indices 3, 10 and 15 start the id with "3af".
     */
    private String getTraceId() {
        Random random = new Random();
        StringBuilder sBuilder = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sBuilder.append(RANDOM_STRING[random.nextInt(RANDOM_STRING.length)]);
        }
        return sBuilder.toString();
    }
}
