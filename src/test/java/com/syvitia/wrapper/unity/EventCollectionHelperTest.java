/*
 * Checks that the server timestamp is the current clock time as ten digits of seconds, a dot and
 * three digits of milliseconds.
 */
package com.syvitia.wrapper.unity;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EventCollectionHelperTest {
    @Test
    public void serverTimestampIsSecondsWithMilliseconds() {
        long before = System.currentTimeMillis();
        String timestamp = EventCollectionHelper.getAWSServerTimestamp();

        assertTrue(timestamp, timestamp.matches("\\d{10}\\.\\d{3}"));
        // Dropping the dot turns seconds.millis back into epoch milliseconds, comparable with the
        // clock reads taken around the call.
        long millis = Long.parseLong(timestamp.replace(".", ""));
        assertTrue(timestamp, millis >= before - 1 && millis <= System.currentTimeMillis() + 1);
    }
}
