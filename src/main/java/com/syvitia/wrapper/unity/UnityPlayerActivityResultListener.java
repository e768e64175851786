package com.syvitia.wrapper.unity;

import android.content.Intent;

/**
 * The game's listener for the results that USDKActivity receives.
 */
public interface UnityPlayerActivityResultListener {
    /**
     * requestCode tells which request the result answers; data may be null.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
