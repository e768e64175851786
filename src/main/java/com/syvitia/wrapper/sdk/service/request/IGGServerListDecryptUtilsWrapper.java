/*
 * Lets Unity code decrypt a server-list string with a fresh decryptor, supplying the current Unity
 * activity as the Context for reading assets.
 */
package com.syvitia.wrapper.sdk.service.request;

import com.unity3d.player.UnityPlayer;

public class IGGServerListDecryptUtilsWrapper {

    /**
     * unity sdk 封装
     */
    public static String decrypt(String strInfo) {
        IGGServerListDecryptUtil decrypt = new IGGServerListDecryptUtil();
        return decrypt.decrypt(UnityPlayer.currentActivity, strInfo);
    }
}
