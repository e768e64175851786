package com.syvitia.sdk.bean;

import com.syvitia.aws.regions.Regions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where the event collection sends its records: the AWS region, the access key and the two
 * Kinesis streams (the game's events, the SDK's events), as the primary app config's metaData
 * gives them:
 * <pre>
 * {"event_collection": {"region": "us-west-2", "access_key": "...", "secret_key": "...",
 *   "game_stream": "...", "sdk_stream": "...", "versions": ["1.2.0", ...],
 *   "game": {limits}, "sdk": {limits}, "igg_id": {limits, "igg_ids": [...]}}}
 * </pre>
 * "versions" (optional) names the game versions the collection is on for; without it, for every
 * version. The limits are EventCollectionConfig's.
 */
public class AWSKinesisStreamConfig {
    private static final String KEY_EVENT_COLLECTION = "event_collection";
    /**
     * These keys must be non-empty. The constructor reads the same keys with optString, so a
     * missing key there becomes an empty string.
     */
    private static final String[] REQUIRED = {"region", "access_key", "secret_key", "game_stream", "sdk_stream"};

    private final String region;
    private final String accessKey;
    private final String secretKey;
    private final String gameStreamName;
    private final String sdkStreamName;

    /**
     * Takes the event_collection object as it is. Checking it is the job of verifyEventCollection.
     */
    private AWSKinesisStreamConfig(JSONObject settings) {
        region = settings.optString("region");
        accessKey = settings.optString("access_key");
        secretKey = settings.optString("secret_key");
        gameStreamName = settings.optString("game_stream");
        sdkStreamName = settings.optString("sdk_stream");
    }

    /**
     * The metaData's "event_collection" object when it is on for the game version, else null.
     */
    public static JSONObject eventCollection(String metaData, String gameVersionName) {
        try {
            JSONObject settings = new JSONObject(metaData).optJSONObject(KEY_EVENT_COLLECTION);
            if (settings == null) {
                return null;
            }
            // With no versions array, every game version collects. With an empty array, no version
            // does, because the loop never matches.
            JSONArray versions = settings.optJSONArray("versions");
            if (versions == null) {
                return settings;
            }
            for (int i = 0; i < versions.length(); i++) {
                // Exact string match, so "1.2" does not match "1.2.0".
                if (versions.getString(i).equals(gameVersionName)) {
                    return settings;
                }
            }
            return null;
        } catch (JSONException e) {
            // Unparsable metaData turns the collection off instead of throwing.
            return null;
        }
    }

    /**
     * True when the metaData turns the collection on for the game version and names a known
     * region, an access key and both streams.
     */
    public static boolean verifyEventCollection(String metaData, String gameVersionName) {
        JSONObject settings = eventCollection(metaData, gameVersionName);
        if (settings == null) {
            return false;
        }
        for (String key : REQUIRED) {
            // optString gives an empty string for a missing key, so a missing key and an empty
            // value fail alike.
            if (settings.optString(key).isEmpty()) {
                return false;
            }
        }
        try {
            // Called only for its exception. An unknown region name fails here rather than later,
            // when AWSKinesisStream builds its recorder.
            Regions.fromName(settings.optString("region"));
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * The config of metaData that verifyEventCollection accepted.
     */
    public static AWSKinesisStreamConfig create(String metaData) {
        try {
            // Checks neither the versions nor the required keys. A missing object is rethrown as
            // IllegalArgumentException.
            return new AWSKinesisStreamConfig(new JSONObject(metaData).getJSONObject(KEY_EVENT_COLLECTION));
        } catch (JSONException e) {
            throw new IllegalArgumentException("no event_collection in metaData", e);
        }
    }

    /**
     * Both stream configs share the region and keys and differ only in the stream name.
     */
    public StreamConfig generateGameStreamConfig() {
        return new StreamConfig(region, accessKey, secretKey, gameStreamName);
    }

    public StreamConfig generateSdkStreamConfig() {
        return new StreamConfig(region, accessKey, secretKey, sdkStreamName);
    }

    /**
     * One stream and how to reach it.
     */
    public static class StreamConfig {
        private final String region;
        private final String accessKey;
        private final String secretKey;
        private final String streamName;

        StreamConfig(String region, String accessKey, String secretKey, String streamName) {
            this.region = region;
            this.accessKey = accessKey;
            this.secretKey = secretKey;
            this.streamName = streamName;
        }

        public String getRegion() {
            return region;
        }

        public String getAccessKey() {
            return accessKey;
        }

        public String getSecretKey() {
            return secretKey;
        }

        public String getStreamName() {
            return streamName;
        }
    }
}
