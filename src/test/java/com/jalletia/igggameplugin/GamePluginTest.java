/*
 * Tests the plugin calls Unity makes, run under Robolectric against a UnityPlayerActivity that
 * setUp rebuilds before each test. openWebView is followed through the intent it starts, which is
 * then used to build the GameWebView activity and inspect its views. The clipboard test drains the
 * main looper before it reads the clipboard. The photo share test first expects a failure because
 * no screenshot exists, then writes one, initializes the Facebook SDK and checks the log for the
 * refused API share.
 */
package com.jalletia.igggameplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.FacebookSdk;
import com.jalletia.common.ClientUtils;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * The game plugin's calls from Unity: the web page, the Facebook photo share, the clipboard.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePluginTest {
    private UnityPlayerActivity unity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume; the tests read started
        // intents and files from this instance.
        unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @Test
    public void openWebViewShowsThePageBesideACloseButton() {
        GameNativeUtils.openWebView("https://event.example/page");
        Intent started = shadowOf(unity).getNextStartedActivity();
        assertEquals(GameWebView.class.getName(), started.getComponent().getClassName());

        // Building the activity from the captured intent gives GameWebView the same extras that
        // openWebView put in it, including the URL.
        GameWebView page = Robolectric.buildActivity(GameWebView.class, started).setup().get();
        // The first child of the content root is the page's layout, whose child 0 is the close
        // button and child 1 the WebView, so reordering those views breaks these casts.
        ViewGroup layout = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        WebView web = (WebView) layout.getChildAt(1);
        assertEquals("https://event.example/page", shadowOf(web).getLastLoadedUrl());
        // the close button's art is the app's "exit" drawable
        assertTrue(layout.getChildAt(0).getBackground() != null);
        // Clicking the close button must finish the page activity.
        layout.getChildAt(0).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void copyTextToClipboardPutsTheTextThere() {
        ClientUtils.getInstance().copyTextToClipboard("GIFT-2024");
        // idle() runs any work queued on the main looper, so a copy posted there has landed before
        // the clipboard is read.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) unity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void sharePhotoNeedsTheScreenshotAndEndsWithoutAFacebookUser() throws Exception {
        // With no screenshot file yet, sharePhoto throws FileNotFoundException.
        assertThrows(FileNotFoundException.class, FacebookUtils::sharePhoto);

        // sharePhoto reads screenshots.png from the app's external files directory, so the test
        // writes its image there.
        File screenshot = new File(unity.getExternalFilesDir(null), "screenshots.png");
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            // A 4x4 ARGB bitmap compressed to PNG is enough to give a readable image file.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the game's Facebook setup (its app id), as the Facebook SDK's init provider makes it
        FacebookSdk.setApplicationId("1000000000000");
        FacebookSdk.setClientToken("client-token");
        // The app id and client token are set before sdkInitialize, which reads them.
        FacebookSdk.sdkInitialize(unity.getApplicationContext());
        FacebookUtils.sharePhoto();

        // no Facebook app for the share dialog, and no signed-in user for the API share
        assertNull(shadowOf(unity).getNextStartedActivity());
        boolean refused = false;
        // The logs tagged FacebookUtils.TAG are scanned, and |= keeps the flag true once any line
        // matches, so the order of the lines does not matter.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(FacebookUtils.TAG)) {
            refused |= item.msg.contains("Insufficient permissions for sharing content via Api");
        }
        assertTrue(refused);
    }
}
