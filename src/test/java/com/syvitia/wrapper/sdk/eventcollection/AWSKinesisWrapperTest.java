/*
 * Each test starts the StandInServer, registers the access key pair and creates the stream, then
 * builds a wrapper for region us-west-2 with its buffer directory under the app cache.
 * KinesisHandler.records returns what the stream received, in the order it was submitted.
 */
package com.syvitia.wrapper.sdk.eventcollection;

import static org.junit.Assert.assertEquals;

import com.brateno.standin.KinesisHandler;
import com.brateno.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Unity's Kinesis calls: records written are kept on the device until flush submits them to the
 * stand-in Kinesis.
 */
@RunWith(RobolectricTestRunner.class)
public class AWSKinesisWrapperTest {
    private AWSKinesisWrapper wrapper;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        KinesisHandler.registerKey("AKIDUNITY", "unity-secret");
        KinesisHandler.createStream("unity-events");
        wrapper = new AWSKinesisWrapper("AKIDUNITY", "unity-secret", "us-west-2", "unity-events",
                RuntimeEnvironment.getApplication().getCacheDir() + "/kinesis");
    }

    @Test
    public void flushSubmitsTheWrittenRecords() {
        wrapper.write("{\"event\":1}", "unity-events");
        wrapper.write("{\"event\":2}", "unity-events");
        // Before flush the stream holds no records, so write alone only buffers on the device.
        assertEquals(0, KinesisHandler.records("unity-events").size());

        wrapper.flush();

        assertEquals(List.of("{\"event\":1}", "{\"event\":2}"), KinesisHandler.records("unity-events"));
    }

    @Test
    public void purgeBufferDropsTheRecordsNotFlushed() {
        wrapper.write("dropped", "unity-events");
        // purgeBuffer discards what was buffered, while writes made after it are still kept for
        // the next flush.
        wrapper.purgeBuffer();
        wrapper.write("kept", "unity-events");

        wrapper.flush();

        assertEquals(List.of("kept"), KinesisHandler.records("unity-events"));
    }
}
