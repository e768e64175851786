/*
 * Shows one full-screen player view and drives an ExPlayerHelper from the activity's lifecycle.
 * onCreate builds the view, wraps it in the helper and initializes the player. Playback starts
 * only when the launching intent carries a "PlayUri" string, which is parsed as a URI. Each later
 * lifecycle callback forwards to the helper method of the same name after the framework's super
 * call, and the two player listener callbacks do nothing.
 */
package com.garbelix.photoselector.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.garbelix.photoselector.util.ExPlayerHelper;
import com.garbelix.photoselector.util.ExPlayerView;

/**
 * Plays one video full screen ("PlayUri", its content URI) with the player's controls.
 */
public class VideoPreviewActivity extends Activity implements ExPlayerHelper.OnPlayerListener {
    /**
     * Created in onCreate, and every lifecycle forward below relies on it being set there.
     */
    private ExPlayerHelper playerHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the framework refuses window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExPlayerView playerView = new ExPlayerView(this);
        setContentView(playerView);
        playerHelper = new ExPlayerHelper(this, playerView, this);
        playerHelper.initializePlayer();
        // Without this extra the player is initialized but nothing plays.
        String uri = getIntent().getStringExtra("PlayUri");
        if (uri != null) {
            playerHelper.play(Uri.parse(uri));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        playerHelper.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        playerHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        playerHelper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        playerHelper.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playerHelper.onDestroy();
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onControllerVisibilityChange(int visibility) {
    }
}
