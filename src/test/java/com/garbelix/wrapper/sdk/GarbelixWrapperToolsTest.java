/*
 * Exercises three wrapper utilities against a running UnityPlayerActivity. GPCWebviewDialog loads
 * a page and keeps followed links inside itself. SDKBackgroundUtil answers whether the game is in
 * the foreground. LogHelper's init checks a system property, and its addLogAdapter routes
 * JLogUtils output into a file under the app's files directory. showDialog takes only a URL, so
 * the game activity is started first, and the dialog and foreground tests stop it at the end.
 */
package com.garbelix.wrapper.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.garbelix.sdk.jarvis.utils.JLogUtils;
import com.garbelix.wrapper.sdk.utils.common.GPCWebviewDialog;
import com.garbelix.wrapper.util.backgroundcheck.SDKBackgroundUtil;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

/**
 * The garbelix wrapper's web dialog, foreground check and file log, as the game calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class GarbelixWrapperToolsTest {

    /**
     * Minimal WebResourceRequest for a main-frame GET with a user gesture and no headers, enough
     * to hand a URL to the dialog's WebViewClient.
     */
    private static WebResourceRequest link(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    @Test
    public void webDialogShowsThePageKeepsItsLinksAndClosesOnItsButton() {
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        GPCWebviewDialog.showDialog("https://notice.example/event");
        // Idling runs whatever the show call posted to the main thread before the latest dialog is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GPCWebviewDialog);
        assertTrue(dialog.isShowing());
        WebView page = dialog.findViewById(R.id.wv_common_content);
        assertEquals("https://notice.example/event", shadowOf(page).getLastLoadedUrl());
        // a link the page follows opens in the same dialog
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link("https://notice.example/rules")));
        // The true result above and this URL together show the client loaded the link in the same
        // WebView instead of passing it on.
        assertEquals("https://notice.example/rules", shadowOf(page).getLastLoadedUrl());

        // The close view hides the dialog; only isShowing is checked, not whether the dialog was
        // dismissed for good.
        dialog.findViewById(R.id.tv_common_close).performClick();
        assertFalse(dialog.isShowing());
        game.pause().stop();
    }

    @Test
    public void gameIsInTheForegroundWhileOneOfItsActivitiesIsStarted() {
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // The answer follows the activity's started state: true after setup, false once pause and
        // stop have run.
        assertTrue(SDKBackgroundUtil.isGPCSDKAppInForeground(game.get()));
        game.pause().stop();
        assertFalse(SDKBackgroundUtil.isGPCSDKAppInForeground(game.get()));
    }

    @Test
    public void fileLogIsSwitchedByTheGameAndInitChecksTheLogProperty() throws Exception {
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Unset, and then set to another package, the property leaves init false; only the game's
        // own package name turns it on.
        assertFalse(LogHelper.init(game, "debug.gpc.log"));
        ShadowSystemProperties.override("debug.gpc.log", "com.other.game");
        assertFalse(LogHelper.init(game, "debug.gpc.log"));
        ShadowSystemProperties.override("debug.gpc.log", game.getPackageName());
        assertTrue(LogHelper.init(game, "debug.gpc.log"));

        // The first call opens the file log at logs/gpc.log in the files directory, with true
        // switching it on.
        LogHelper.addLogAdapter(game, "logs/gpc.log", true);
        JLogUtils.w("Telemetry", "kept line");
        // a later call only switches the same file log
        LogHelper.addLogAdapter(game, "logs/other.log", false);
        // The second call, with another path and false, switches the existing file log off instead
        // of opening logs/other.log, so this line is not written and no second file appears.
        JLogUtils.w("Telemetry", "dropped line");

        // Read back as UTF-8; each written line carries the caller's tag wrapped in the Jarvis
        // prefix.
        String log = new String(Files.readAllBytes(new File(game.getFilesDir(), "logs/gpc.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("[[Jarvis]Telemetry] kept line"));
        assertFalse(log, log.contains("dropped line"));
        assertFalse(new File(game.getFilesDir(), "logs/other.log").exists());
    }
}
