/*
 * Checks LogUtils output in both modes. With debug mode off, d() writes neither to logcat nor to
 * the day's log file, but logFlow still logs once under the IGGSDK_QA tag. With debug mode on, d()
 * reaches logcat under its own tag and the day's file in the SDK's log directory. tearDown
 * switches debug mode off again so it does not leak into other tests.
 */
package com.syvitia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.SDKTestSupport;
import com.syvitia.sdk.utils.modules.ModulesManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LogUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private IGGSDKFundamental sdk;

    @After
    public void tearDown() {
        LogUtils.setDebugMode(false);
        sdk.onDestroy();
    }

    @Test
    public void debugModeSwitchesLogcatAndFileOutputWhileFlowsAlwaysReachQA() throws Exception {
        sdk = SDKTestSupport.start(app, SDKTestSupport.builder());
        // The log file is named by the current year, month and day in the yyyyMMdd pattern, plus
        // ".log".
        File logFile = new File(ModulesManager.pathModule().getLogStrogeDir(),
                new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".log");

        LogUtils.setDebugMode(false);
        LogUtils.d("LogUtilsTest", "hidden line");
        LogUtils.logFlow("Login", "start");
        assertTrue(ShadowLog.getLogsForTag("LogUtilsTest").isEmpty());
        // The file may not exist yet; a missing file and a file without the line both pass.
        assertFalse(logFile.exists() && read(logFile).contains("hidden line"));
        // Flow lines end with "[_Flow_] [<flow>] <step>", and this one appears exactly once.
        assertEquals(1, ShadowLog.getLogsForTag("IGGSDK_QA").stream().filter(l -> l.msg.endsWith("[_Flow_] [Login] start")).count());

        LogUtils.setDebugMode(true);
        LogUtils.d("LogUtilsTest", "shown line");
        // get(0) is this line because the debug-off line never reached this tag.
        assertEquals("shown line", ShadowLog.getLogsForTag("LogUtilsTest").get(0).msg);
        // Lines in the file carry the tag in brackets before the message.
        assertTrue(read(logFile).contains("[LogUtilsTest] shown line"));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
