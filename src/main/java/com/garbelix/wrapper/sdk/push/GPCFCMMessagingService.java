/*
 * Abstract Firebase messaging service that turns each data message into an Intent whose extras
 * hold the msg, m_qid, m_display, m_crm and m_source fields. It then passes that Intent to the
 * handler a subclass supplies. Messages with an empty data map are only logged, and messages
 * arriving while the subclass returns no handler are dropped.
 */
package com.garbelix.wrapper.sdk.push;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public abstract class GPCFCMMessagingService extends FirebaseMessagingService {
    private final static String TAG = "FirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // 消息内容在remoteMessage.getData()里，包括字段msg、m_qid、m_crm、m_display、m_source
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Only messages that carry data entries are forwarded; anything else produces just the
        // sender log line above.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            GPCPushMessageHandler handler = getGPCPushMessageHandler();
            if (handler == null) {
                return;
            }
            handler.handle(getMessageIntent(remoteMessage));
        }


    }

    // 把remoteMessage.getData()中的字段转成intent的extras
    private Intent getMessageIntent(RemoteMessage remoteMessage) {
        Bundle bundle = new Bundle();
        // Values are read as String; absent keys give null extras, which the handler passes
        // through unchanged.
        Map<String, String> data = remoteMessage.getData();
        Log.d(TAG, "m_data: " + data.get("m_data"));
        bundle.putString("msg", data.get("msg"));
        bundle.putString("m_qid", data.get("m_qid"));
        bundle.putString("m_display", data.get("m_display"));
        bundle.putString("m_crm", data.get("m_crm"));
        bundle.putString("m_source", data.get("m_source"));

        Intent intent = new Intent();
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * The subclass supplies the handler, and with it the icon, title and in-game display choices.
     * Returning null drops every data message.
     */
    protected abstract GPCPushMessageHandler getGPCPushMessageHandler();
}
