/*
 * Extends TrueTime so that its initialize and clearCachedInfo are reached through this class; both
 * pass straight to TrueTime.
 */
package com.syvitia.util;

import com.instacart.library.truetime.TrueTime;

import java.io.IOException;

public class NTPServer extends TrueTime {

    @Override
    public void initialize(String ntpHost) throws IOException {
        super.initialize(ntpHost);
    }


    public static void clearCachedInfo() {
        TrueTime.clearCachedInfo();
    }
}
