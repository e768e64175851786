package com.syvitia.wrapper.unity;

/**
 * The game's listener for the permission results that USDKActivity receives.
 */
public interface UnityPlayerRequestPermissionsResultListener {
    /**
     * The arrays are parallel: grantResults[i] answers permissions[i].
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
