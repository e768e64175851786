/*
 * Checks the static Unity helpers against a launched game activity: app and device info, locale,
 * stored values, JSON parsing, time zone offset and directory sizes.
 */
package com.syvitia.wrapper.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.syvitia.util.LocalStorage;
import com.syvitia.wrapper.WrapperTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UnityHelpersTest {
    @Test
    @Config(qualifiers = "de-rAT-w360dp-h640dp-mdpi")
    public void helpersAnswerFromTheGamesActivity() {
        Activity unity = WrapperTestSupport.launchUnity();
        // The config qualifier makes the resources German (Austria) while the default locale
        // becomes Canada, so "de" and "CA" below show that language and country are expected from
        // different sources.
        Locale.setDefault(Locale.CANADA);
        // Written through LocalStorage under "launch_times" so LocalStorageHelper.readLong can
        // read it back by the same name and key.
        new LocalStorage(unity, "launch_times").writeLong("count", 3);

        assertEquals("v1.6.0", AppInfoHelper.getAppVersionName());
        assertEquals(52, AppInfoHelper.getAppVersionCode());
        assertEquals("com.brateno", AppInfoHelper.getPackageName());
        // w360dp-h640dp at mdpi (one pixel per dp) gives 360 by 640 pixels, reported as
        // width*height.
        assertEquals("360*640", DeviceInfoHelper.getDeviceDisplay());
        assertEquals("de", DeviceInfoHelper.getLanguage());
        assertEquals("CA", LocaleHelper.getCountry());
        // getADID is expected to give an empty string here, not null.
        assertEquals("", DeviceInfoHelper.getADID());
        assertEquals(3, LocalStorageHelper.readLong("launch_times", "count"));
        assertEquals("{\"level\":3}", JSONObjectHelper.create("{\"level\":3}").toString());
        // Text that is not JSON gives null instead of an exception.
        assertNull(JSONObjectHelper.create("level 3"));
    }

    @Test
    public void timeZoneOffsetIsInWholeHoursTowardZero() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // Kolkata's +5:30 loses its half hour and gives 5.
        assertEquals(5, DeviceInfoHelper.getTimeZoneOffset());
        TimeZone.setDefault(TimeZone.getTimeZone("America/St_Johns"));
        // St. John's standard -3:30 truncates toward zero to -3, where flooring would give -4.
        assertEquals(-3, DeviceInfoHelper.getTimeZoneOffset());
    }

    @Test
    public void fileSizeCountsADirectorysOwnFilesOnly() throws Exception {
        Activity unity = WrapperTestSupport.launchUnity();
        File dir = new File(unity.getCacheDir(), "bundles");
        new File(dir, "nested").mkdirs();
        write(new File(dir, "a.bin"), 10);
        write(new File(dir, "b.bin"), 5);
        write(new File(dir, "nested/c.bin"), 100);

        // the subdirectory counts with its own length, not with its files
        assertEquals(15 + new File(dir, "nested").length(), FileHelper.getFileSize(dir.getPath()));
        assertEquals(10, FileHelper.getFileSize(new File(dir, "a.bin").getPath()));
        // A path that does not exist counts as size 0 instead of failing.
        assertEquals(0, FileHelper.getFileSize(new File(dir, "missing").getPath()));
    }

    private static void write(File file, int bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }
}
