package com.syvitia.wrapper.sdk.utils.common;

import android.content.Context;

/**
 * The SDK's texts shown to players, in the device language, from the app's string resources.
 */
public class IGGLocalizationHelper {

    /**
     * The string resource named key; the key itself when there is none. Every game shares the
     * SDK's texts, so gameId picks nothing yet.
     */
    public static String localStringByKey(Context context, String gameId, String key) {
        // getIdentifier looks the name up at run time and returns 0 when no such string exists.
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? key : context.getString(id);
    }
}
