/*
 * Reacts to Firebase instance ID token refreshes by reading the new token and passing it, tagged
 * with the FCM push type, to GPCPushNotificationHelper.registerDevice. Registration runs on a new
 * background thread so it does not run on the service callback thread.
 */
package com.garbelix.wrapper.sdk.push;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.syvitia.wrapper.sdk.push.IGGPushType;

public class GPCFCMInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "FCMInstanceIDService";

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        register(refreshedToken);
    }

    private void register(final String token) {
        // A new thread is started on every refresh. registerDevice returns early when no user id
        // has been stored yet, so the refreshed token is not registered by that call.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                GPCPushNotificationHelper gpcPushNotificationHelper = new GPCPushNotificationHelper();
                gpcPushNotificationHelper.registerDevice(getApplicationContext(), token, IGGPushType.FCM.toString());
            }
        });

        thread.start();
    }

}
