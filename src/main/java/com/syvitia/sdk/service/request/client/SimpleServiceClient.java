/*
 * Turns a path and caller parameters into a signed GET, runs it to completion through
 * HTTPClientImpl, and sorts the outcome into exactly one of the listener's three calls. The sign
 * is worked out over the query before "sign" is added to it. The reply's top-level "error" object
 * decides between success and business error.
 */
package com.syvitia.sdk.service.request.client;

import android.text.TextUtils;

import com.garbelix.operations.migrate.error.UnderlyingErrorCode.ServiceErrorCode;
import com.syvitia.sdk.service.network.http.HTTPClientImpl;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Calls a game-signed service API on the calling thread. Each query carries game_id, the API
 * version as "v", the timestamp in seconds and "sign": the lowercase hex HMAC-SHA256, keyed with
 * the game's secret key, of all other parameters sorted by name and joined as "k=v&k=v".
 */
public class SimpleServiceClient implements IServiceClient {
    private static final String TAG = "SimpleServiceClient";
    private final String baseUrl;
    private final String version;
    private final String gameId;
    private final String secretKey;

    public SimpleServiceClient(String baseUrl, String version, String gameId, String secretKey) {
        this.baseUrl = baseUrl;
        this.version = version;
        this.gameId = gameId;
        this.secretKey = secretKey;
    }

    @Override
    public void get(String path, HashMap<String, String> params, Map<String, String> heads, ServiceClientResponseListener listener) {
        // A TreeMap keeps keys sorted by name, which is the order sign() relies on.
        Map<String, String> query = new TreeMap<>();
        if (params != null) {
            query.putAll(params);
        }
        // These three overwrite any caller parameters of the same name.
        query.put("game_id", gameId);
        query.put("v", version);
        // Milliseconds become whole seconds, e.g. 12345678 ms gives 12345.
        query.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // "sign" is not yet in the map, so it is left out of its own signature.
        query.put("sign", sign(query, secretKey));
        HTTPRequest request = new HTTPRequest.Builder()
                .url(baseUrl + path, query)
                .method(HTTPRequest.GET)
                .headers(heads)
                .build();
        // Blocks the calling thread until the exchange ends.
        HTTPClientImpl.Result result = new HTTPClientImpl().execute(request);
        // A transport error code is passed on unchanged.
        if (result.errorCode() != 0) {
            listener.onFail(result.errorCode());
            return;
        }
        // Catches both a null and a zero-length body.
        if (TextUtils.isEmpty(result.body)) {
            listener.onFail(ServiceErrorCode.REMOTE_DATA_EMPTY_ERROR);
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(result.body);
        } catch (JSONException e) {
            LogUtils.e(TAG, "reply is not JSON", e);
            listener.onFail(ServiceErrorCode.REMOTE_DATA_FORMAT_ERROR);
            return;
        }
        // A missing "error" object, or one without "code", counts as 0 and so as success.
        JSONObject error = json.optJSONObject("error");
        int code = error == null ? 0 : error.optInt("code", 0);
        if (code != 0) {
            listener.onBusinessError(code, json);
        } else {
            listener.onSuccess(json);
        }
    }

    /**
     * The signature of the parameters (sorted by name); "" without a secret key.
     */
    public static String sign(Map<String, String> sortedParams, String secretKey) {
        // The empty result is still sent as the "sign" parameter.
        if (TextUtils.isEmpty(secretKey)) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : sortedParams.entrySet()) {
            // '&' goes before every entry but the first: {a=1, b=2} gives "a=1&b=2".
            if (text.length() > 0) {
                text.append('&');
            }
            // A null value signs as empty: {a=1, b=null} gives "a=1&b=".
            text.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
                // Formatter treats a negative byte as unsigned, so -1 gives "ff"; the 32-byte
                // digest becomes 64 hex characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            return "";
        }
    }
}
