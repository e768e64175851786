package com.garbelix.wrapper.sdk.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.syvitia.wrapper.WrapperTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Speech to text as the game calls it. The speech services can't be had here (no microphone for
 * the Azure client, no host for Google's): each helper runs to its own error path.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechHelpersTest {
    private Activity unity;
    /** What the game's listener heard: "start", or the recognized text. */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Counted down once, by the Google test's single recognized callback.
     */
    private final CountDownLatch recognized = new CountDownLatch(1);
    private final SpeechStateListener listener = new SpeechStateListener() {
        @Override
        public void onSpeechRecognizeStart() {
            heard.add("start");
        }

        @Override
        public void onSpeechRecognized(String text) {
            heard.add("text:" + text);
            recognized.countDown();
        }
    };

    @Before
    public void setUp() {
        unity = WrapperTestSupport.launchUnity();
    }

    private void grantMicrophone() {
        shadowOf(unity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void withoutTheMicrophonePermissionBothAskForItAndAnswerEmpty() {
        // Both helpers are driven through the same ISpeechHelper calls with the same arguments.
        for (ISpeechHelper helper : Arrays.asList(new SpeechHelper(), new GoogleSpeechHelper())) {
            helper.init("token", "westus", 600, "1051029902", "en-US", listener);
            // Without the permission, start returns false and asks the activity for RECORD_AUDIO.
            assertFalse(helper.startVoiceRecorder());
            assertTrue(Arrays.asList(shadowOf(unity).getLastRequestedPermission().requestedPermissions)
                    .contains(Manifest.permission.RECORD_AUDIO));
            helper.stopVoiceRecorder();
        }
        // Each helper reports one empty text and no "start", so two empty entries in all.
        assertEquals(Arrays.asList("text:", "text:"), heard);
    }

    @Test
    public void azureRecognitionFailsWithoutAMicrophoneAndTheGameGetsAnEmptyResult() {
        grantMicrophone();
        SpeechHelper azure = new SpeechHelper();
        // no source language: detection among the defaults
        azure.init("token", "westus", 600, "1051029902", "", listener);

        // the client (its native library loaded) finds no microphone
        assertFalse(azure.startVoiceRecorder());
        azure.stopVoiceRecorder();
        // A recorder that fails to start reports no "start", only the empty text.
        assertEquals(Arrays.asList("text:"), heard);
    }

    @Test
    public void googleStreamFailsWithoutTheServiceAndNoTranscriptComes() throws Exception {
        grantMicrophone();
        GoogleSpeechHelper google = new GoogleSpeechHelper();
        google.init("token", "", 600, "1051029902", "en-US", listener);

        // Start succeeds with no service at hand; the failure arrives later through the stream.
        assertTrue(google.startVoiceRecorder());
        // the recognize stream ends in its error (the service's host is not to be had), and the
        // game is told once
        assertTrue(recognized.await(30, TimeUnit.SECONDS));
        google.stopVoiceRecorder();
        google.destory();
        // Stop and destory after the stream's error add no second empty text.
        assertEquals(Arrays.asList("start", "text:"), heard);
    }
}
