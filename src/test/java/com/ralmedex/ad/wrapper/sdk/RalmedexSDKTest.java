/*
 * Checks that trackUninstall writes the token to ad/igg_ad_info.profile under the app's external
 * files directory, writes nothing for an empty token, replaces the content on a second call, and
 * leaves no .tmp file beside it.
 */
package com.ralmedex.ad.wrapper.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RalmedexSDKTest {

    @Test
    public void uninstallTokenGoesToTheAdProfileFileAndAnEmptyOneIsIgnored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File profile = new File(app.getExternalFilesDir(null), "ad/igg_ad_info.profile");

        RalmedexSDK.trackUninstall(app, "");
        // An empty token must not even create the file.
        assertFalse(profile.exists());

        RalmedexSDK.trackUninstall(app, "token-1");
        RalmedexSDK.trackUninstall(app, "token-2");
        // Only "token-2" is read back, so the second call overwrites the first token rather than
        // appending to it.
        assertEquals("token-2", new String(Files.readAllBytes(profile.toPath()), StandardCharsets.UTF_8));
        // No sibling file with a .tmp suffix may remain once the writes are done.
        assertFalse(new File(profile.getPath() + ".tmp").exists());
    }
}
