/*
 * Reacts to a Firebase instance-ID token refresh by logging the new token. It then re-registers
 * the device with that token, as push type FCM, through a fresh IGGPushNotificationHelper on a
 * background thread.
 */
package com.syvitia.wrapper.sdk.push;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class IGGFCMInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FCMInstanceIDService";

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + token);

        register(token);
    }

    /**
     * Registers the device with the refreshed FCM token on a background thread.
     *
     * @param token
     *            The new token.
     */
    private void register(final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                IGGPushNotificationHelper helper = new IGGPushNotificationHelper();
                // Uses the same helper path as IGGBasePushNotification, but passes the application
                // context and the fixed FCM type string instead of an instance's getPushType().
                helper.registerDevice(getApplicationContext(), token, IGGPushType.FCM.toString());
            }
        }).start();
    }
}
