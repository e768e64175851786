/*
 * Copies text to the system clipboard by posting the work to the UI thread of the current Unity
 * activity. Callers reach the method through a lazily created shared instance.
 */
package com.jalletia.common;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

public class ClientUtils {
    private static ClientUtils instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ClientUtils getInstance() {
        if (instance == null) {
            instance = new ClientUtils();
        }

        return instance;
    }

    public void copyTextToClipboard(final String text) {
        // The copy happens later on the UI thread, after this method has already returned.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void run() {
                ClipboardManager clipboard =
                        (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);

                ClipData clip = ClipData.newPlainText("Label", text);

                clipboard.setPrimaryClip(clip);
            }
        });
    }
}
