/*
 * Singleton FCM flavour of GPCBasePushNotification. It reports support only when Google Play
 * Services answers with success, fetches the current Firebase instance ID token, and labels itself
 * with the FCM push type. Its uninitialisation and re-registration hooks are empty.
 */
package com.garbelix.wrapper.sdk.push;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.syvitia.wrapper.sdk.push.IGGPushType;

public class GPCFCMPushNotification extends GPCBasePushNotification {
    private static final String TAG = "FCMPush";
    private static GPCFCMPushNotification instance = null;

    /**
     * Synchronized so concurrent first calls cannot create two instances; with the private
     * constructor, this is the only way to get one.
     */
    public synchronized static GPCFCMPushNotification sharedInstance() {
        if (instance == null) {
            instance = new GPCFCMPushNotification();
        }
        return instance;
    }

    private GPCFCMPushNotification() {

    }

    @Override
    public boolean isSupported() {
        boolean isSupported = false;
        // If the availability check throws, this preset value stays. It differs from
        // ConnectionResult.SUCCESS, so the device is reported as unsupported.
        int GPSCheck = 9;
        try {
            GPSCheck = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        if (GPSCheck != ConnectionResult.SUCCESS) {
            Log.w(TAG, "This device FCM is not supported. No valid Google Play Services APK found");
        } else {
            isSupported = true;
        }

        return isSupported;
    }

    @Override
    protected String getPushToken() {
        // Returns null when the token call throws, so callers must allow a null token.
        String token = null;
        try {
            token = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        return token;
    }

    @Override
    protected String getPushType() {
        return IGGPushType.FCM.toString();
    }

    @Override
    public void onUninitialized() {

    }

    @Override
    protected void onNeedReregister() {

    }
}
