// Stand-in for the AppsFlyer SDK (an ad and attribution service, not rebuilt here): only what the
// game plugin calls. The uninstall-tracking token that the real SDK sends to its service is kept
// here, and nothing is sent.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String uninstallToken;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
        Log.i(TAG, "uninstall token of " + context.getPackageName() + ": " + uninstallToken);
    }
}
