package com.syvitia.wrapper.unity;

import com.syvitia.util.LocalStorage;
import com.unity3d.player.UnityPlayer;

public class LocalStorageHelper {
    /**
     * Builds a new LocalStorage bound to the storage name on every call, and reads the long stored
     * under the key.
     */
    public static long readLong(String storageName, String key) {
        LocalStorage localStorage = new LocalStorage(UnityPlayer.currentActivity.getApplicationContext(), storageName);
        return localStorage.readLong(key);
    }
}
