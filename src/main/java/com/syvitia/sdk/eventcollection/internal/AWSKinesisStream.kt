/*
 * Sends one stream's records through a Kinesis recorder built once per instance from the config's
 * region and keys. save stores a record on disk under the stream name, submit sends the stored
 * records, and purge deletes them. A region name that Regions.fromName rejects makes construction
 * throw.
 */
package com.syvitia.sdk.eventcollection.internal

import com.syvitia.aws.AmazonClientException
import com.syvitia.aws.auth.AWSCredentials
import com.syvitia.aws.internal.StaticCredentialsProvider
import com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder
import com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorderConfig
import com.syvitia.aws.regions.Regions
import com.syvitia.sdk.bean.AWSKinesisStreamConfig
import com.syvitia.util.LogUtils
import java.io.File

/**
 * A Kinesis stream through the AWS Kinesis recorder, which keeps the records in
 * {directory}/KinesisRecorder until they are submitted.
 */
open class AWSKinesisStream(private val config: AWSKinesisStreamConfig.StreamConfig, directory: String) : IStreamService {
    private val recorder = KinesisRecorder(
        File(directory),
        Regions.fromName(config.region),
        StaticCredentialsProvider(object : AWSCredentials {
            // The keys come from the immutable StreamConfig, so they stay the same for the
            // recorder's whole life.
            override fun getAWSAccessKeyId(): String = config.accessKey

            override fun getAWSSecretKey(): String = config.secretKey
        }),
        KinesisRecorderConfig()
    )

    override fun save(record: String) {
        // An AmazonClientException is logged and not rethrown, so the caller sees no error.
        try {
            recorder.saveRecord(record, config.streamName)
        } catch (e: AmazonClientException) {
            LogUtils.e(TAG, "save to ${config.streamName}", e)
        }
    }

    override fun submit() {
        // A failed submit is only logged, so the records stay in the recorder's directory.
        try {
            recorder.submitAllRecords()
        } catch (e: AmazonClientException) {
            LogUtils.e(TAG, "submit to ${config.streamName}", e)
        }
    }

    override fun purge() {
        recorder.deleteAllRecords()
    }

    companion object {
        private const val TAG = "AWSKinesisStream"
    }
}
