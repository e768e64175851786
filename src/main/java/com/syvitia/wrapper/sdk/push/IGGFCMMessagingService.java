/*
 * Receives FCM messages and acts only when a message carries a data payload. In that case it
 * copies four known data keys into the extras of a blank Intent and hands that Intent to the
 * handler a subclass supplies. If the handler is null, the message is only logged.
 */
package com.syvitia.wrapper.sdk.push;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public abstract class IGGFCMMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            IGGPushMessageHandler iggPushMessageHandler = getIGGPushMessageHandler();
            if (iggPushMessageHandler != null) {
                iggPushMessageHandler.handle(getMessageIntent(remoteMessage));
            }
        }
    }

    private Intent getMessageIntent(RemoteMessage remoteMessage) {
        Bundle bundle = new Bundle();
        Map<String, String> data = remoteMessage.getData();
        Log.d(TAG, "m_data: " + data.get("m_data"));
        // Only msg, m_qid, m_display and m_crm are forwarded; other payload keys, including the
        // logged m_data, are not. A key missing from the payload is stored as a null string.
        bundle.putString("msg", data.get("msg"));
        bundle.putString("m_qid", data.get("m_qid"));
        bundle.putString("m_display", data
                .get("m_display"));
        bundle.putString("m_crm", data.get("m_crm"));

        Intent intent = new Intent();
        intent.putExtras(bundle);
        return intent;
    }

    protected abstract IGGPushMessageHandler getIGGPushMessageHandler();

}
