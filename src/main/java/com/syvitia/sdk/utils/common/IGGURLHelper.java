package com.syvitia.sdk.utils.common;

import com.garbelix.operations.migrate.service.helper.prefixengine.RuleType;
import com.syvitia.sdk.IGGConfigurationManager;

/**
 * The SDK's service addresses. The scheme follows the configuration's https switch. The hosts
 * here are placeholders under the example domain, like the web hosts of IGGURLBundle, and the
 * README lists them.
 */
public class IGGURLHelper {
    public static String getHttpHead() {
        // The switch is read on every call, so a change to it applies to the next URL built.
        return IGGConfigurationManager.sharedInstance().configuration().isSwitchHttps() ? "https://" : "http://";
    }

    /**
     * Base URL of the API gateway, UMS (account) or PMS (payment) service, without a trailing "/".
     */
    public static String getServiceURL(RuleType ruleType) {
        // A null ruleType throws NullPointerException here. APIGATEWAY and any other type get the
        // gateway host.
        switch (ruleType) {
            case UMS:
                return getHttpHead() + "ums.sdk.example";
            case PMS:
                return getHttpHead() + "pms.sdk.example";
            case APIGATEWAY:
            default:
                return getHttpHead() + "apigateway.sdk.example";
        }
    }

    /**
     * Base of the primary app config API, ending with "/".
     */
    public static String getAppConfigApi() {
        return getHttpHead() + "appconf.sdk.example/";
    }

    /**
     * Base of the APK update channel API, ending with "/".
     */
    public static String getIGGCheckAppUpdateChannelApi() {
        return getHttpHead() + "apk-channel.sdk.example/";
    }

    /**
     * An API of the push device service (device registration, message states); the path starts
     * with "/".
     */
    public static String getDeviceRegisterAPI(String path) {
        // The path is appended as given, so without a leading "/" it runs into the host name. For
        // example, "/x" gives "push.sdk.example/x".
        return getHttpHead() + "push.sdk.example" + path;
    }
}
