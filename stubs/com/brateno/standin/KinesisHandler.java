package com.brateno.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.syvitia.aws.auth.AWS4Signer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for AWS Kinesis (POST / on kinesis.{region}.amazonaws.com, "X-Amz-Target:
 * Kinesis_20131202.PutRecords"): checks the request's AWS Signature Version 4 against the access
 * keys a test registers and keeps the records it takes per stream, for the streams a test
 * created. Answers are shaped as Kinesis answers: {"FailedRecordCount", "Records"} or, for a
 * refusal, status 400 and {"__type", "message"}. Any other request on "/" is answered 404.
 */
public final class KinesisHandler implements HttpHandler {
    private static final Map<String, String> SECRET_KEYS = new ConcurrentHashMap<>();
    private static final Map<String, List<String>> STREAMS = new ConcurrentHashMap<>();

    KinesisHandler() {
    }

    public static void registerKey(String accessKeyId, String secretKey) {
        SECRET_KEYS.put(accessKeyId, secretKey);
    }

    /**
     * Creates the stream, or empties it when it exists.
     */
    public static void createStream(String streamName) {
        STREAMS.put(streamName, Collections.synchronizedList(new ArrayList<String>()));
    }

    /**
     * The data of the records the stream took, in the order they came (UTF-8 text).
     */
    public static List<String> records(String streamName) {
        List<String> records = STREAMS.get(streamName);
        if (records == null) {
            return Collections.emptyList();
        }
        synchronized (records) {
            return new ArrayList<>(records);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
        if (!"/".equals(exchange.getRequestURI().getPath()) || target == null) {
            Replies.send(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"no such path\"}}");
            return;
        }
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String refusal = checkSignature(exchange, body);
        if (refusal != null) {
            refuse(exchange, refusal, "the request's signature or access key is not valid");
            return;
        }
        if (!"Kinesis_20131202.PutRecords".equals(target)) {
            refuse(exchange, "UnknownOperationException", target);
            return;
        }
        try {
            JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
            String streamName = request.getString("StreamName");
            List<String> stream = STREAMS.get(streamName);
            if (stream == null) {
                refuse(exchange, "ResourceNotFoundException", "Stream " + streamName + " not found");
                return;
            }
            JSONArray records = request.getJSONArray("Records");
            JSONArray results = new JSONArray();
            synchronized (stream) {
                // There is no cap on the record count here, while Kinesis refuses a PutRecords
                // call with more than 500 records.
                for (int i = 0; i < records.length(); i++) {
                    byte[] data = Base64.getDecoder().decode(records.getJSONObject(i).getString("Data"));
                    stream.add(new String(data, StandardCharsets.UTF_8));
                    // Sequence numbers here are the stream's running record count ("1", "2", ...).
                    // Real Kinesis gives long numeric strings that grow within each shard.
                    results.put(new JSONObject().put("SequenceNumber", String.valueOf(stream.size()))
                            .put("ShardId", "shardId-000000000000"));
                }
            }
            Replies.send(exchange, 200, new JSONObject().put("FailedRecordCount", 0).put("Records", results).toString());
        } catch (JSONException | IllegalArgumentException e) {
            refuse(exchange, "SerializationException", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Null when the Authorization header is signed with a registered key, else the refusal type.
     */
    private static String checkSignature(HttpExchange exchange, byte[] body) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String amzDate = exchange.getRequestHeaders().getFirst("X-Amz-Date");
        if (authorization == null || amzDate == null || !authorization.startsWith(AWS4Signer.ALGORITHM + " ")) {
            return "MissingAuthenticationTokenException";
        }
        Map<String, String> fields = new HashMap<>();
        for (String field : authorization.substring(AWS4Signer.ALGORITHM.length() + 1).split(",\\s*")) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                fields.put(field.substring(0, eq), field.substring(eq + 1));
            }
        }
        // Credential = {access key}/{date}/{region}/{service}/aws4_request
        String[] credential = String.valueOf(fields.get("Credential")).split("/");
        String secretKey = SECRET_KEYS.get(credential[0]);
        if (secretKey == null || credential.length != 5 || fields.get("SignedHeaders") == null) {
            return "UnrecognizedClientException";
        }
        Map<String, String> headers = new HashMap<>();
        for (String name : fields.get("SignedHeaders").split(";")) {
            headers.put(name, String.valueOf(exchange.getRequestHeaders().getFirst(name)));
        }
        // X-Amz-Date is never compared with the clock here, while AWS refuses a signature dated
        // more than five minutes off.
        String expected = AWS4Signer.signature(secretKey, credential[2], credential[3], amzDate,
                exchange.getRequestMethod(), "/", headers, body);
        return expected.equals(fields.get("Signature")) ? null : "InvalidSignatureException";
    }

    private static void refuse(HttpExchange exchange, String type, String message) throws IOException {
        Replies.send(exchange, 400, new JSONObject(Map.of("__type", type, "message", message)).toString());
    }
}
