/*
 * FCM-backed push provider kept as a lazily created singleton. It reports itself supported only
 * when Google Play services are available, reads its token from FirebaseInstanceId and names its
 * type FCM. Its uninitialize and reregister hooks do nothing.
 */
package com.syvitia.wrapper.sdk.push;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;

public class IGGFCMPushNotification extends IGGBasePushNotification {

    private static final String TAG = "FCMPush";

    private static IGGFCMPushNotification instance;

    /**
     * The method is synchronized so that concurrent first calls create only one instance. The
     * first call must come after the Unity activity exists, because the base constructor reads it.
     */
    public static synchronized IGGFCMPushNotification sharedInstance() {
        if (instance == null) {
            instance = new IGGFCMPushNotification();
        }

        return instance;
    }

    private IGGFCMPushNotification() {
        super();
    }

    @Override
    public void onUninitialized() {
    }

    @Override
    protected String getPushToken() {
        String token = null;
        // Any exception from Firebase is logged and null is returned, so callers can receive a
        // null token.
        try {
            FirebaseInstanceId iid = FirebaseInstanceId.getInstance();
            token = iid.getToken();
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
    protected void onNeedReregister() {
    }

    @Override
    public boolean isSupported() {
        int iStatus;
        try {
            iStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        } catch (Exception e) {
            iStatus = ConnectionResult.SERVICE_INVALID;
            Log.e(TAG, "", e);
        }
        if (iStatus != ConnectionResult.SUCCESS) {
            Log.w(TAG, "This device FCM is not supported. No valid Google Play Services APK found");
            return false;
        } else {
            return true;
        }
    }
}
