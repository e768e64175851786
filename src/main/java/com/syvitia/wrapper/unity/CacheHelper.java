/*
 * Returns the absolute path of the application's cache directory, reached through Unity's current
 * activity.
 */
package com.syvitia.wrapper.unity;

import com.unity3d.player.UnityPlayer;

public class CacheHelper {

    public static String getCacheDirAbsolutePath() {
        return UnityPlayer.currentActivity.getApplication().getCacheDir().getAbsolutePath();
    }
}
