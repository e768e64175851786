package com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder;

import android.util.Base64;

import com.syvitia.aws.AmazonClientException;
import com.syvitia.aws.auth.AWS4Signer;
import com.syvitia.aws.auth.AWSCredentialsProvider;
import com.syvitia.aws.regions.Regions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the relocated AWS Kinesis recorder (the AWS SDK's KinesisRecorder, not to be had
 * here under these names): a small working replacement. saveRecord keeps each record as a file
 * in {directory}/KinesisRecorder/{stream}/; submitAllRecords sends them per stream to the
 * region's Kinesis service (PutRecords, https://kinesis.{region}.amazonaws.com/, signed with
 * AWS Signature Version 4) and deletes those the service took. Records the service refused one
 * by one stay for the next submit; the records of a stream that does not exist go to the
 * dead-letter listener and are deleted. No answer, or another refusal, is an
 * AmazonClientException and keeps every record.
 */
public class KinesisRecorder {
    private static final String FOLDER = "KinesisRecorder";
    private static final String TARGET = "Kinesis_20131202.PutRecords";
    private static final String CONTENT_TYPE = "application/x-amz-json-1.1";
    /**
     * The most records one PutRecords request takes.
     */
    private static final int MAX_BATCH = 500;
    private static final AtomicLong SEQUENCE = new AtomicLong();

    private final File root;
    private final Regions region;
    private final AWSCredentialsProvider credentialsProvider;
    /**
     * Of the config, this stub reads only the dead-letter listener, while the AWS SDK recorder
     * also uses the config's maximum storage size to cap how much it keeps on disk.
     */
    private final KinesisRecorderConfig config;

    public KinesisRecorder(File directory, Regions region, AWSCredentialsProvider credentialsProvider,
                           KinesisRecorderConfig config) {
        this.root = new File(directory, FOLDER);
        this.region = region;
        this.credentialsProvider = credentialsProvider;
        this.config = config;
    }

    /**
     * Keeps the record on disk until it is submitted.
     */
    public void saveRecord(String data, String streamName) {
        File dir = new File(root, streamName);
        String name = String.format(Locale.US, "%013d-%09d", System.currentTimeMillis(), SEQUENCE.incrementAndGet());
        File temporary = new File(dir, name + ".tmp");
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            try (OutputStream out = new FileOutputStream(temporary)) {
                out.write(data.getBytes(StandardCharsets.UTF_8));
            }
            if (!temporary.renameTo(new File(dir, name))) {
                throw new IOException("cannot store " + name);
            }
        } catch (IOException e) {
            temporary.delete();
            throw new AmazonClientException("Failed to save record", e);
        }
    }

    /**
     * Sends every saved record to its stream.
     */
    public synchronized void submitAllRecords() {
        File[] streams = root.listFiles();
        if (streams == null) {
            return;
        }
        for (File stream : streams) {
            List<File> records = records(stream);
            for (int start = 0; start < records.size(); start += MAX_BATCH) {
                submit(stream, records.subList(start, Math.min(records.size(), start + MAX_BATCH)));
            }
        }
    }

    /**
     * Deletes every saved record.
     */
    public synchronized void deleteAllRecords() {
        File[] streams = root.listFiles();
        if (streams == null) {
            return;
        }
        for (File stream : streams) {
            for (File record : records(stream)) {
                record.delete();
            }
        }
    }

    private static List<File> records(File stream) {
        List<File> records = new ArrayList<>();
        File[] files = stream.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && !file.getName().endsWith(".tmp")) {
                    records.add(file);
                }
            }
        }
        return records;
    }

    private void submit(File stream, List<File> records) {
        List<byte[]> data = new ArrayList<>();
        try {
            JSONArray entries = new JSONArray();
            for (File record : records) {
                byte[] bytes = read(record);
                data.add(bytes);
                entries.put(new JSONObject()
                        .put("Data", Base64.encodeToString(bytes, Base64.NO_WRAP))
                        .put("PartitionKey", record.getName()));
            }
            byte[] body = new JSONObject().put("StreamName", stream.getName()).put("Records", entries)
                    .toString().getBytes(StandardCharsets.UTF_8);
            JSONObject answer = put(body);
            if (answer.has("__type")) {
                if (answer.getString("__type").endsWith("ResourceNotFoundException")) {
                    DeadLetterListener listener = config == null ? null : config.getDeadLetterListener();
                    if (listener != null) {
                        listener.onRecordsDropped(stream.getPath(), data);
                    }
                    for (File record : records) {
                        record.delete();
                    }
                    return;
                }
                throw new AmazonClientException(answer.getString("__type") + ": " + answer.optString("message"));
            }
            JSONArray results = answer.getJSONArray("Records");
            for (int i = 0; i < records.size(); i++) {
                if (!results.getJSONObject(i).has("ErrorCode")) {
                    records.get(i).delete();
                }
            }
        } catch (IOException | JSONException e) {
            throw new AmazonClientException("Failed to submit records to " + stream.getName(), e);
        }
    }

    /**
     * POSTs a signed PutRecords request; the answer's JSON, also for a refusal (status 400).
     */
    private JSONObject put(byte[] body) throws IOException, JSONException {
        String host = "kinesis." + region.getName() + ".amazonaws.com";
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String amzDate = format.format(new Date());
        Map<String, String> headers = new HashMap<>();
        headers.put("content-type", CONTENT_TYPE);
        headers.put("host", host);
        headers.put("x-amz-date", amzDate);
        headers.put("x-amz-target", TARGET);
        String authorization = AWS4Signer.authorization(credentialsProvider.getCredentials(), region.getName(), "kinesis",
                amzDate, "POST", "/", headers, body);

        HttpURLConnection connection = (HttpURLConnection) new URL("https://" + host + "/").openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", CONTENT_TYPE);
            connection.setRequestProperty("X-Amz-Date", amzDate);
            connection.setRequestProperty("X-Amz-Target", TARGET);
            connection.setRequestProperty("Authorization", authorization);
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_BAD_REQUEST) {
                throw new IOException("HTTP " + status);
            }
            try (InputStream in = status == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream()) {
                return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
            }
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] read(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
