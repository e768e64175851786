/*
 * Loads an animation resource once and starts that same Animation object on any view passed in.
 * setLinearInterpolator changes it for every later start.
 */
package com.garbelix.photoselector.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

/**
 * Runs an animation resource on a view.
 */
public class AnimationUtil {
    /**
     * One object serves every startAnimation call, so views started from one instance share this
     * animation.
     */
    private final Animation animation;

    public AnimationUtil(Context context, int animRes) {
        animation = AnimationUtils.loadAnimation(context, animRes);
    }

    public void setLinearInterpolator() {
        animation.setInterpolator(new LinearInterpolator());
    }

    public void startAnimation(View view) {
        view.startAnimation(animation);
    }
}
