package com.garbelix.photoselector.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up the Universal Image Loader once, with its default configuration.
 */
public class ImageLoaderHelper {
    /**
     * Synchronized together with the isInited check, so repeated or concurrent calls initialise
     * the loader only once.
     */
    public static synchronized void initImageLoader(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            // The application context keeps any activity out of the loader singleton.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }
}
