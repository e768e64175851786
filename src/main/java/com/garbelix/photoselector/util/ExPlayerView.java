package com.garbelix.photoselector.util;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ui.PlayerView;

/**
 * The video preview's player view (ExoPlayer's PlayerView with its controls).
 */
public class ExPlayerView extends PlayerView {
    public ExPlayerView(Context context) {
        super(context);
    }

    /**
     * This constructor is the one used when the view is inflated from XML.
     */
    public ExPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
