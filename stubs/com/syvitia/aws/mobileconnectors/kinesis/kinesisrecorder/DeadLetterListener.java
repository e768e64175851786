package com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder;

import java.util.List;

/**
 * Stand-in for the relocated AWS SDK interface of the same name: told of the records the
 * recorder drops because their stream refuses them for good (the stream does not exist).
 */
public interface DeadLetterListener {
    /**
     * @param directory the stream's record directory
     * @param records   the dropped records' data
     */
    void onRecordsDropped(String directory, List<byte[]> records);
}
