// Stand-in for AppsFlyer's SDK (an attribution service, not rebuilt here): only the member the
// game's messaging service calls. It keeps the uninstall-tracking token it is given; nothing is
// sent anywhere.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private String uninstallToken;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
    }
}
