/*
 * Starts GameWebView from the current Unity activity and passes the URL in the "Url" extra that
 * GameWebView reads in onCreate. Any launch failure is logged instead of thrown.
 */
package com.jalletia.igggameplugin;

import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class GameNativeUtils {
    private static final String TAG = GameNativeUtils.class.getSimpleName();

    public static void openWebView(String url) {
        Log.i(TAG, "load webview url:" + url);
        try {
            Intent intent = new Intent(UnityPlayer.currentActivity, GameWebView.class);
            intent.putExtra("Url", url);
            UnityPlayer.currentActivity.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }
}
