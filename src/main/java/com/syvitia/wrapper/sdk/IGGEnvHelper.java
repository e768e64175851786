/*
 * Picks service URLs for the current environment. A static ENV code, set by switchEnv, decides
 * which of a URLCluster's dev, test and product URLs getURL returns. Passport URLs are built
 * differently: a PassportURLMatcher supplies the host for a given IGGFamily, and a fixed path
 * template is appended that may still hold format placeholders.
 */
package com.syvitia.wrapper.sdk;

import com.syvitia.wrapper.sdk.account.iggpassport.PassportURLMatcher;
import com.syvitia.wrapper.sdk.urlmatcher.ServiceURLMatcherContext;

public final class IGGEnvHelper {
    /**
     * 线上环境
     **/
    public static final int ENV_PRODUCT = 0;
    /**
     * 内部环境
     **/
    public static final int ENV_DEV = 1;
    public static final int ENV_TEST = 2;

    /**
     * Read on every getURL call, so a switchEnv call takes effect for the next URL requested.
     */
    private static int ENV = ENV_PRODUCT;


    /**
     * No range check is made: a value other than ENV_PRODUCT, ENV_DEV or ENV_TEST makes getURL
     * fall back to the product URL.
     */
    public static void switchEnv(int env) {
        ENV = env;
    }

    private static final URLCluster IGG_PASSPORT_HOST = new URLCluster("http://accounts-dev.example/","https://accounts.example/","https://accounts.example/");
    private static final String IGG_PASSPORT_ENTRY_API = "embed/entry?scenario=%s&timezone=%s";
    /**
     * Same as the entry template plus a third, integer placeholder, so String.format needs
     * scenario, timezone and an int; for example, format(url, "login", "UTC", 1) ends in
     * "&for_audting=1".
     */
    private static final String IGG_PASSPORT_ENTRY_API_WITH_AUDTING = "embed/entry?scenario=%s&timezone=%s&for_audting=%d";
    private static final String IGG_PASSPORT_RESULT_API = "embed/result";

    /**
     * Get the host of IGG Passport for the given family.
     *
     * @return
     */
    public static String getIGGPassportHost(IGGSDKConstant.IGGFamily iggFamily) {
        ServiceURLMatcherContext context = new ServiceURLMatcherContext(iggFamily);
        PassportURLMatcher matcher = new PassportURLMatcher(context);
        return matcher.URL();
    }

    /**
     * Get the Auth Page URL.
     * The auth page URL contains '%s' placeholder, it need to format,
     * 1st: scenario;
     * 2nd: timezone.
     *
     * @param iggFamily
     * @return
     */
    public static String getIGGPassportAuthURL(IGGSDKConstant.IGGFamily iggFamily) {
        String url = getIGGPassportHost(iggFamily);
        // Host and path are joined with no separator inserted, so any '/' between them must come
        // from the host.
        url = url + IGG_PASSPORT_ENTRY_API;
        return url;
    }
    public static String getIGGPassportAuthURLWtihAudting(IGGSDKConstant.IGGFamily iggFamily) {
        String url = getIGGPassportHost(iggFamily);
        url = url + IGG_PASSPORT_ENTRY_API_WITH_AUDTING;
        return url;
    }
    /**
     * Get the Auth Result URL.
     * @param iggFamily
     * @return
     */
    public static String getIGGPassportResultURL(IGGSDKConstant.IGGFamily iggFamily) {
        String url = getIGGPassportHost(iggFamily);
        url = url + IGG_PASSPORT_RESULT_API;
        return url;
    }


    public static class URLCluster{
        String dev;
        String test;
        String product;

        /**
         * The argument order is dev, test, product, which differs from the ENV code order of
         * product (0), dev (1), test (2).
         */
        public URLCluster(String dev, String test, String product) {
            this.dev = dev;
            this.test = test;
            this.product = product;
        }

        public String getURL(){
            if (ENV == ENV_PRODUCT) {
                return product;
            } else if (ENV == ENV_DEV) {
                return dev;
            } else if (ENV == ENV_TEST) {
                return test;
            } else {
                return product;
            }
        }
    }

    /**
     * All three entries are equal, so the standby getters return the same URL in every
     * environment.
     */
    private static final URLCluster HTTPS_STANDBY_CGI = new URLCluster("https://standby-cgi.example", "https://standby-cgi.example", "https://standby-cgi.example");
    private static final URLCluster HTTP_STANDBY_CGI = new URLCluster("http://standby-cgi.example", "http://standby-cgi.example", "http://standby-cgi.example");

    public static String getHTTPSStandbyCGIURL() {
        return HTTPS_STANDBY_CGI.getURL();
    }
    public static String getHTTPStandbyCGIURL() {
        return HTTP_STANDBY_CGI.getURL();
    }
}
