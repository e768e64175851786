/*
 * Hands a URL to whichever app takes ACTION_VIEW for it, logging instead of throwing when the URL
 * is empty or no app accepts it.
 */
package com.garbelix.operations.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens a page outside the panel, in the device's browser.
 */
public class WebViewUtils {
    public static final String TAG = "WebViewUtils";

    public static void showURL(Activity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            LogUtils.e(TAG, "url is empty.");
            return;
        }
        try {
            // Uri.parse does no validation, so a bad URL only fails here, inside the catch.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            LogUtils.e(TAG, "no app opens " + url, e);
        }
    }
}
