/*
 * Builds one plain-text share message from the content and the image link and hands it to the
 * system chooser. The title serves as both the chooser's title and the message subject. A failure
 * to start the chooser is logged, not thrown.
 */
package com.garbelix.operations.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Shares a page's title, text and image link through the apps that take plain text.
 */
public class ShareUtils {
    public static final String TAG = "ShareUtils";

    public static void share(Activity activity, String title, String content, String imageURL) {
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(content)) {
            text.append(content);
        }
        // The link goes on its own line only when content came first: content "Hi" and link "u"
        // give "Hi\nu", and the link alone gives "u".
        if (!TextUtils.isEmpty(imageURL)) {
            if (text.length() > 0) {
                text.append("\n");
            }
            text.append(imageURL);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            activity.startActivity(Intent.createChooser(intent, title));
        } catch (Exception e) {
            LogUtils.e(TAG, "share", e);
        }
    }
}
