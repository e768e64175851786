/*
 * Exercises several small wrapper helpers against a launched Unity activity: the log file adapter,
 * the incident checker's file-read check, the passport URLs for each family, the user agent string
 * and server list decryption. Each test stands alone, and setUp only supplies the activity whose
 * files and cache directories the log and file checks resolve against.
 */
package com.syvitia.wrapper.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syvitia.util.LogUtils;
import com.syvitia.wrapper.WrapperTestSupport;
import com.syvitia.wrapper.sdk.incident.IGGIncidentChecker;
import com.syvitia.wrapper.sdk.push.IGGPushNotificationHelper;
import com.syvitia.wrapper.sdk.service.IGGUserAgentGenerator;
import com.syvitia.wrapper.sdk.service.request.IGGServerListDecryptUtilsWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WrapperToolsTest {
    /**
     * Activity from launchUnity that supplies the Context for paths under getFilesDir and
     * getCacheDir.
     */
    private Activity unity;

    @Before
    public void setUp() {
        unity = WrapperTestSupport.launchUnity();
    }

    @Test
    public void logAdapterWritesWhileTheGameSwitchesItOn() throws Exception {
        // The first call fixes the log file under the app's files directory and turns writing on,
        // so the following info line lands in wrapper.log.
        LogHelper.addLogAdapter(unity, "logs/wrapper.log", true);
        LogUtils.i("Wrapper", "shown");
        // later calls only switch the filter
        LogHelper.addLogAdapter(unity, "logs/other.log", false);
        // The second call turned writing off, so this line reaches neither file, and other.log is
        // never created, as the last assertion shows.
        LogUtils.i("Wrapper", "hidden");

        // Checked by substring, so the test does not depend on anything else a written line holds
        // around the "[Wrapper] message" part.
        String log = new String(Files.readAllBytes(new File(unity.getFilesDir(), "logs/wrapper.log").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(log.contains("[Wrapper] shown"));
        assertFalse(log.contains("hidden"));
        assertFalse(new File(unity.getFilesDir(), "logs/other.log").exists());
    }

    @Test
    public void onlyTheAppsOwnFilesCanBeReadOnThisAndroid() {
        // Paths inside the app's cache and files directories pass, while a shared storage path
        // fails on the Android level Robolectric runs here.
        assertTrue(IGGIncidentChecker.canReadFile(new File(unity.getCacheDir(), "crash.log").getPath()));
        assertTrue(IGGIncidentChecker.canReadFile(new File(unity.getFilesDir(), "crash.log").getPath()));
        assertFalse(IGGIncidentChecker.canReadFile("/sdcard/Download/crash.log"));
    }

    @Test
    public void passportURLsFollowTheFamily() {
        // The auth URL keeps two %s slots for the scenario and time zone, which
        // IGGPassportHelperTest sees filled as sign_in and UTC.
        assertEquals("https://account.syvitia.com/embed/entry?scenario=%s&timezone=%s",
                IGGEnvHelper.getIGGPassportAuthURL(IGGSDKConstant.IGGFamily.IGG));
        assertEquals("https://account.gameshub-online.com/embed/result",
                IGGEnvHelper.getIGGPassportResultURL(IGGSDKConstant.IGGFamily.GamesHub));
    }

    @Test
    public void userAgentNamesTheGameTheAppAndTheSDK() {
        // The expected user agent is the saved game id, a slash and the app version, then the
        // http.agent property set here, then the SDK token.
        IGGPushNotificationHelper.saveRegisterDeviceInfo("1051029902", "20001", "udid-1", "uiid-1");
        System.setProperty("http.agent", "Dalvik/2.1.0");

        assertEquals("1051029902/v1.6.0 Dalvik/2.1.0 IGGSDK/v2.8.0.1", new IGGUserAgentGenerator().generate());
    }

    /**
     * decrypt returns null rather than throwing when the input cannot be decrypted.
     */
    @Test
    public void serverListCannotBeDecryptedWithoutTheKeyImage() {
        // The key is hidden in an image asset that the first commit lacks.
        assertNull(IGGServerListDecryptUtilsWrapper.decrypt("1a2b3c4d"));
    }
}
