/*
 * Stores and reads the current FCM token under the key "token" in a LocalStorage opened with the
 * name fcm_push_session_info for the given context.
 */
package com.syvitia.wrapper.sdk.push;

import android.content.Context;

import com.syvitia.util.LocalStorage;

public class IGGFCMPushSession {

    public final static String FCM_PUSH_SESSION_INFO = "fcm_push_session_info";
    public final static String TOKEN = "token";

    private LocalStorage storage;

    public IGGFCMPushSession(Context c) {
        storage = new LocalStorage(c, FCM_PUSH_SESSION_INFO);
    }

    public String currentToken() {
        return storage.readString(TOKEN);
    }

    public void updateToken(String token) {
        storage.writeString(TOKEN, token);
    }
}
