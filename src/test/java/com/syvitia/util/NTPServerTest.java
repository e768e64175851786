/*
 * Checks that NTPServer initialization against localhost completes once StandInServer is running
 * and any cached NTP result has been cleared first.
 */
package com.syvitia.util;

import com.brateno.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NTPServerTest {
    @Test
    public void initializeAsksTheNtpHost() throws Exception {
        StandInServer.start();
        NTPServer.clearCachedInfo();
        // Throws when no NTP reply answers the request.
        new NTPServer().initialize("localhost");
    }
}
