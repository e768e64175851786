/*
 * Wraps a KinesisRecorder that stores string records on disk and sends them to Kinesis streams in
 * batches. The constructor builds static credentials from the key and secret, looks up the region
 * by name and creates the recorder over the cache directory. write only saves a record locally,
 * flush submits all saved records, and purgeBuffer deletes them unsent. Each of these three
 * methods catches AmazonClientException and only logs it, so callers never see a failure.
 */
package com.syvitia.wrapper.sdk.eventcollection;

import android.util.Log;

import com.syvitia.aws.AmazonClientException;
import com.syvitia.aws.auth.AWSCredentials;
import com.syvitia.aws.internal.StaticCredentialsProvider;
import com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder.DeadLetterListener;
import com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder;
import com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorderConfig;
import com.syvitia.aws.regions.Regions;

import java.io.File;
import java.util.List;

public class AWSKinesisWrapper {
    private static final String TAG = "AWSKinesisWrapper";

    private KinesisRecorder kinesisRecorder;

    public AWSKinesisWrapper(final String AWSMobileClientAccessKey,
                             final String AWSMobileClientAccessSecret,
                             final String AWSMobileServiceRegion,
                             final String AWSKinesisName,
                             final String cachePath) {

        // The anonymous credentials return the same captured key and secret on every call, so they
        // cannot change after construction.
        StaticCredentialsProvider cp = new StaticCredentialsProvider(new AWSCredentials() {
            @Override
            public String getAWSAccessKeyId() {
                return AWSMobileClientAccessKey;
            }
            @Override
            public String getAWSSecretKey() {
                return AWSMobileClientAccessSecret;
            }
        });
        KinesisRecorderConfig config = new KinesisRecorderConfig();
        config.withDeadLetterListener(new DeadLetterListener() {
            @Override
            public void onRecordsDropped(String directory, List<byte[]> records) {

            }
        });
        // cachePath names the directory where saved records wait until they are submitted or
        // deleted.
        File cacheFile = new File(cachePath);
        // Create the KinesisRecorder
        kinesisRecorder = new KinesisRecorder(
                cacheFile,
                Regions.fromName(AWSMobileServiceRegion),
                cp, config);
    }

    /**
     * Sends every record saved by write, across all stream names, in one call.
     */
    public void flush(){
        // Submit the records stored to their streams
        try {
            kinesisRecorder.submitAllRecords();
        } catch (AmazonClientException ace) {
            Log.e(TAG,
                    "",
                    ace);
        }
    }

    /**
     * Removes every saved record without sending it, including records left over from earlier
     * runs.
     */
    public void purgeBuffer(){
        // Clean up the recorder for any unsubmitted records
        // from previous runs
        try {
            kinesisRecorder.deleteAllRecords();
        } catch (AmazonClientException ace) {
            Log.e(TAG,
                    "",
                    ace);
        }
    }

    /**
     * streamName picks the target stream for this one record; it is sent only on a later flush.
     */
    public void write(final String data, final String streamName){
        try {
            // Adding a record will put it in the cache directory.
            // This locally caches all data until the recorder is submitted.
            kinesisRecorder.saveRecord(data, streamName);
        } catch (AmazonClientException ace) {
            Log.e(TAG,
                    "",
                    ace);
        }
    }
}
