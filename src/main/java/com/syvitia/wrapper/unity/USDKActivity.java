/*
 * Unity player activity that forwards activity results and permission results first to an
 * optionally registered listener, then always to the shared IGGTSHybridDialog instance. New
 * intents replace the activity's current intent and also go to that dialog. On each resume the
 * current intent goes to IGGMessageMarker.openMessage, so an intent that arrives through
 * onNewIntent is handled on the next resume.
 */
package com.syvitia.wrapper.unity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.syvitia.tsh.base.IGGTSHybridDialog;
import com.syvitia.wrapper.sdk.push.IGGMessageMarker;
import com.unity3d.player.UnityPlayerActivity;

public class USDKActivity extends UnityPlayerActivity {
    private static final String TAG = "USDKActivity";
    /**
     * Each listener slot holds at most one listener. The setters overwrite it, and null stops the
     * forwarding, while the dialog still receives every result.
     */
    private UnityPlayerRequestPermissionsResultListener requestPermissionsResultListener;
    private UnityPlayerActivityResultListener activityResultListener;

    public void setActivityResultListener(UnityPlayerActivityResultListener listener) {
        this.activityResultListener = listener;
    }

    public void setRequestPermissionResultListener(UnityPlayerRequestPermissionsResultListener listener) {
        this.requestPermissionsResultListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first, so UnityPlayerActivity sees the result before the listener and the
        // dialog do.
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult");
        Log.i(TAG, "onActivityResult 111");
        Log.i(TAG, "data:" + data);
        if (activityResultListener != null) {
            Log.i(TAG, "activityResultListener != null");
            activityResultListener.onActivityResult(requestCode, resultCode, data);
        }

        IGGTSHybridDialog.Companion.sharedInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(TAG, "onRequestPermissionsResult");
        Log.i(TAG, "results:" + grantResults);
        if (this.requestPermissionsResultListener != null) {
            Log.i(TAG, "requestPermissionsResultListener != null");
            requestPermissionsResultListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        IGGTSHybridDialog.Companion.sharedInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The tapped notification's intent is the one onResume marks as opened.
        setIntent(intent);
        IGGTSHybridDialog.Companion.sharedInstance().onNewIntent(this, intent);
     }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i(TAG, "onResume");
        // getIntent returns the launch intent, or the one last set in onNewIntent, so the same
        // intent is passed again on every resume until it is replaced.
        IGGMessageMarker.openMessage(getApplicationContext(), getIntent());
    }
}
