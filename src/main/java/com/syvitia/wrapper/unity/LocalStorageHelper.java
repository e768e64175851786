package com.syvitia.wrapper.unity;

import com.syvitia.util.LocalStorage;
import com.unity3d.player.UnityPlayer;

public class LocalStorageHelper {
    /**
     * Builds a new LocalStorage bound to the key on every call, and passes defValue through as a
     * string.
     */
    public static long readLong(String key, String defValue) {
        LocalStorage localStorage = new LocalStorage(UnityPlayer.currentActivity.getApplicationContext(), key);
        return localStorage.readLong(defValue);
    }
}
