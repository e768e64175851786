/*
 * Builds a user-agent string from the push game id, app version name, system http.agent property
 * and SDK version.
 */
package com.syvitia.wrapper.sdk.service;

import com.syvitia.wrapper.sdk.push.IGGPushNotificationHelper;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.VersionUtil;
import com.unity3d.player.UnityPlayer;

public class IGGUserAgentGenerator {
    /**
     * Shape: gameId/versionName httpAgent IGGSDK/sdkVersion; a null http.agent appears as the text
     * null.
     */
    public String generate() {
        return (new IGGPushNotificationHelper()).getPushGameId(UnityPlayer.currentActivity) +
                "/" + DeviceUtil.getAppVersionName(UnityPlayer.currentActivity)+
                " " + System.getProperty("http.agent") +
                " IGGSDK/" + VersionUtil.getIGGSDKVersion();
    }
}
