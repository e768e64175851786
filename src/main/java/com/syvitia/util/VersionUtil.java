/*
 * Exposes the SDK version strings from one public static IGGVersion; reassigning version changes
 * what both getters return.
 */
package com.syvitia.util;

import com.syvitia.sdk.IGGVersion;

public class VersionUtil {

    public static IGGVersion version = new IGGVersion("v2.8.0", 1);

    public static String getIGGSDKVersion(){
        return version.getGeneralName();
    }

    public static String getIGGSDKVersionUserAgent(){
        return version.getExtraInfo();
    }
}
