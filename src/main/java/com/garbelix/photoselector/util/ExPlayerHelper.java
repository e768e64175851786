/*
 * Ties an ExoPlayer instance to an ExPlayerView and maps the host screen's lifecycle callbacks
 * onto the player. initializePlayer lazily builds a single player, hides the previous, next,
 * rewind and fast-forward buttons, and forwards controller visibility and the ready state to
 * OnPlayerListener. On API 23 and below the player is released in onPause and rebuilt in onResume;
 * on newer releases it is only paused and resumed until onDestroy. play dereferences the player,
 * so initializePlayer (directly or through onResume) must run first.
 */
package com.garbelix.photoselector.util;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.Util;

import java.util.List;

public class ExPlayerHelper {
    private static final String TAG = "ExPlayerHelper";

    private Context context;

    private SimpleExoPlayer player;
    private ExPlayerView playerView;

    private OnPlayerListener listener;

    public ExPlayerHelper(Context context, ExPlayerView playerView, OnPlayerListener listener) {
        this.context = context;
        this.playerView = playerView;
        this.listener = listener;
    }

    /**
     * Calling it again while a player exists does nothing, and the result is always true.
     */
    public boolean initializePlayer() {
        if (player == null) {
            player = new SimpleExoPlayer.Builder(getContext()).build();
            // Passing true makes the player request and manage audio focus itself.
            player.setAudioAttributes(AudioAttributes.DEFAULT,true);
            player.addListener(new ComponentListener(listener));
            // With playWhenReady set, playback starts as soon as the prepared media is ready.
            player.setPlayWhenReady(true);
            playerView.setShowPreviousButton(false);
            playerView.setShowNextButton(false);
            playerView.setShowRewindButton(false);
            playerView.setShowFastForwardButton(false);
            playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
                @Override
                public void onVisibilityChange(int visibility) {
                    if (listener != null) {
                        listener.onControllerVisibilityChange(visibility);
                    }
                }
            });
            playerView.setPlayer(player);
        }
        return true;
    }

    /**
     * setMediaItem replaces whatever was loaded before, so each call switches to the new URI and
     * starts it from the beginning.
     */
    public void play(Uri uri) {
        MediaItem mediaItem = MediaItem.fromUri(uri);
        player.setMediaItem(mediaItem);
        player.prepare();
        player.play();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Only newer platforms act here; older ones rebuild the player in onResume instead.
     */
    public void onStart() {
        if (Util.SDK_INT > 23) {
            if (playerView != null) {
                playerView.onResume();
            }
            player.play();
        }
    }

    public void onResume() {
        // Rebuilds the player on API 23 and below, where onPause released it, and on any version
        // where it is null, for example after onDestroy. Otherwise the existing player just
        // resumes.
        if ((Util.SDK_INT <= 23 || player == null)) {
            initializePlayer();
            if (playerView != null) {
                playerView.onResume();
            }
        } else {
            if (playerView != null) {
                playerView.onResume();
            }
            player.play();
        }
    }

    public void onPause() {
        // On older platforms the player is released to free its resources; newer ones only pause
        // so the player survives until onStop or onDestroy.
        if (Util.SDK_INT <= 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        } else {
            if (playerView != null) {
                playerView.onPause();
            }
            player.pause();
        }
    }

    public void onStop() {
        if (Util.SDK_INT > 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            player.pause();
        }
    }

    /**
     * Setting the field to null lets initializePlayer build a fresh player later and makes
     * repeated release calls harmless.
     */
    protected void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void onDestroy() {
        // Views added to the overlay are cleared before the player is released.
        if (playerView != null && playerView.getOverlayFrameLayout() != null) {
            playerView.getOverlayFrameLayout().removeAllViews();
        }
        releasePlayer();
    }

    /**
     * Logs player errors and forwards only STATE_READY. onReady therefore fires each time playback
     * becomes ready, for example after every buffering pause, not just once.
     */
    private class ComponentListener implements Player.Listener {
        private OnPlayerListener listener;

        public ComponentListener(OnPlayerListener listener) {
            this.listener = listener;
        }

        @Override
        public void onCues(List<Cue> list) {
        }

        @Override
        public void onMetadata(Metadata metadata) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Log.e(TAG, "onPlayerError", error);
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            switch (state) {
                case Player.STATE_IDLE:
                    break;
                case Player.STATE_BUFFERING:
                    break;
                case Player.STATE_READY:
                    if (this.listener != null) {
                        this.listener.onReady();
                    }
                    break;
            }
        }
    }

    /**
     * Callbacks arrive from the player's listener and the controller's visibility listener.
     */
    public interface OnPlayerListener {
        void onReady();

        void onControllerVisibilityChange(int visibility);
    }
}
