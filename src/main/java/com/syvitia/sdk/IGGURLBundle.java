/*
 * Builds web page URLs for the current game and account (forum, live chat, payment live chat and
 * service pages) and hands each one to a caller's listener. The singleton picks its base host
 * once, in the constructor, from the configured regional center and family. Each public method
 * wraps one private builder in an anonymous URLTask, which first asks the current session for a
 * web SSO token and then calls the builder with that token or with an empty string. In every
 * branch of URLTask the listener gets a URL, and only the exception passed with it shows whether a
 * token was obtained.
 */
package com.syvitia.sdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;
import com.syvitia.wrapper.sdk.IGGSDKConstant;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class IGGURLBundle {

    /**
     * Created on the first sharedInstance call and then reused, so dnsUrl reflects the
     * configuration as it was at that moment.
     */
    private static IGGURLBundle instance;
    private Context context;
    /**
     * Scheme plus host; every private builder puts its path directly after it.
     */
    private String dnsUrl;

    private IGGURLBundle() {
        this.context = ModulesManager.contextModule().getContext();
        // The constructor reads the context module and the configuration, so both must be ready
        // before the first sharedInstance call. TW with the FantasyPlus family gets its own host,
        // and centers not listed fall back to the same host as SND.
        switch (IGGConfigurationManager.sharedInstance().configuration().getRegionalCenter()) {
            case SND:
                dnsUrl = IGGURLHelper.getHttpHead() + "goto.sdk.example";
                break;
            case TW:
                if (IGGConfigurationManager.sharedInstance().configuration().getFamily() == IGGSDKConstant.IGGFamily.FantasyPlus) {
                    dnsUrl = IGGURLHelper.getHttpHead() + "goto.partner.example";
                }else{
                    dnsUrl = IGGURLHelper.getHttpHead() + "goto-tw.sdk.example";
                }
                break;
            case SG:
                dnsUrl = IGGURLHelper.getHttpHead() + "goto-sg.sdk.example";
                break;
            case EU:
                dnsUrl = IGGURLHelper.getHttpHead() + "goto-eu.sdk.example";
                break;
            default:
                dnsUrl = IGGURLHelper.getHttpHead() + "goto.sdk.example";
        }
    }

    public static IGGURLBundle sharedInstance() {
        if (instance == null) {
            instance = new IGGURLBundle();
        }

        return instance;
    }

    /**
     * 获取论坛反馈页面的URL
     */
    public void forumURL(IGGURLBundleListener listener) {
        // The anonymous subclass binds buildURL to the private overload that takes a token, and
        // requestURL decides which token it receives.
        URLTask task = new URLTask() {
            @Override
            protected String buildURL(String ssoToken) {
                return forumURL(ssoToken);
            }
        };
        task.requestURL(listener);
    }

    /**
     * 获取livechat网页的URL
     */
    public void livechatURL(IGGURLBundleListener listener) {
        URLTask task = new URLTask() {
            @Override
            protected String buildURL(String ssoToken) {
                return livechatURL(ssoToken);
            }
        };
        task.requestURL(listener);
    }

    /**
     * 获取livechat的payment页面的URL
     */
    public void paymentLivechatURL(IGGURLBundleListener listener) {
        URLTask task = new URLTask() {
            @Override
            protected String buildURL(String ssoToken) {
                return paymentLivechatURL(ssoToken);
            }
        };
        task.requestURL(listener);
    }

    /**
     * 获取service网页的URL
     */
    public void serviceURL(IGGURLBundleListener listener) {
        URLTask task = new URLTask() {
            @Override
            protected String buildURL(String ssoToken) {
                return serviceURL(ssoToken);
            }
        };
        task.requestURL(listener);
    }

    //============================论坛=============================
    private String forumURL(String ssoToken) {
        // The path is /game/forum/<gameId>, and sso_token is added only for a non-empty token. For
        // example, with gameId "1", uid "42" and token "t" the result is dnsUrl +
        // "/game/forum/1?uid=42&sso_token=t", and without a token it is dnsUrl +
        // "/game/forum/1?uid=42".
        String url = dnsUrl + "/game/forum/"
                + IGGConfigurationManager.sharedInstance().configuration().getGameId();
        // With no session readIGGId gives "", so the query still starts with "uid=".
        url += "?uid=" + readIGGId();
        if (!TextUtils.isEmpty(ssoToken)) {
            url += "&sso_token=" + ssoToken;
        }

        return url;
    }

    //============================livechat=============================
    private String livechatURL(String ssoToken) {
        String url = dnsUrl + "/game/livechat/"
                + IGGConfigurationManager.sharedInstance().configuration().getGameId();
        url += "?uid=" + readIGGId();
        if (!TextUtils.isEmpty(ssoToken)) {
            url += "&sso_token=" + ssoToken;
        }
        // username repeats the same IGG id as uid.
        url += "&username=" + readIGGId();

        // getGameInfo has already URL-encoded its value, so it is appended as is.
        return url + "&game_info=" + getGameInfo();
    }

    //============================paymentLivechat=============================
    private String paymentLivechatURL(String ssoToken) {
        // Same query layout as livechatURL, but the path ends in /payment after the game id.
        String url = dnsUrl + "/game/livechat/"
                + IGGConfigurationManager.sharedInstance().configuration().getGameId() +
                "/payment";
        url += "?uid=" + readIGGId();
        if (!TextUtils.isEmpty(ssoToken)) {
            url += "&sso_token=" + ssoToken;
        }
        url += "&username=" + readIGGId();
        return url + "&game_info=" + getGameInfo();
    }

    //============================service=============================
    private String serviceURL(String ssoToken) {
        String url = dnsUrl + "/game/service/"
                + IGGConfigurationManager.sharedInstance().configuration().getGameId();

        // The fixed flags come first, so every later parameter can start with "&".
        url += "?mobile=1";
        url += "&login=1";
        if (!TextUtils.isEmpty(ssoToken)) {
            url += "&sso_token=" + ssoToken;
        }

        // Device model and app version name come straight from the platform and the context
        // module.
        url += "&dev_ver=" + Build.MODEL;
        url += "&game_ver=" + ModulesManager.contextModule().getAppVersionName();
        url += "&game_info=" + getGameInfo();
        // The query ends with an l parameter that has no value.
        return url + "&l=";
    }

    //============================get urls end=============================
    abstract class URLTask {
        /**
         * Turns a token into the final URL; it is called with "" when there is no session or the
         * token request failed.
         */
        abstract protected String buildURL(String ssoToken);

        protected void requestURL(final IGGURLBundleListener listener) {
            // Without a current session no token can be requested, so the URL is built at once
            // without a token and reported with no error.
            if (IGGSessionManager.sharedInstance().currentSession() == null) {
                listener.onComplete(IGGException.noneException(), buildURL(""));
                return;
            }

            IGGSessionManager.sharedInstance().currentSession().requestSSOTokenForWeb("IGGSDK_URL_BUNDLE", new IGGSession.IGGRequestSSOTokenForWebListener() {
                @Override
                public void onComplete(IGGException exception, String ssoToken) {
                    // On failure the caller gets a new exception with ssoTokenErrorCode that wraps
                    // the original one, together with a URL built without a token.
                    if (exception.isOccurred()) {
                        listener.onComplete(IGGException.exception(ErrorCodes.ssoTokenErrorCode, null, "20", exception), buildURL(""));
                    } else {
                        listener.onComplete(IGGException.noneException(), buildURL(ssoToken));
                    }
                }
            });
        }
    }

    /**
     * Error codes for this class; URLTask reports ssoTokenErrorCode.
     */
    interface ErrorCodes {
        String sessionErrorCode = "340101";
        String ssoTokenErrorCode = "340102";
    }

    /**
     * Returns "" when there is no current session, otherwise the session's IGG id.
     */
    private String readIGGId() {
        return null == IGGSessionManager.sharedInstance().currentSession()
                ? "" : IGGSessionManager.sharedInstance().currentSession().getIGGId();
    }

    private String readAccessKey() {
        return null == IGGSessionManager.sharedInstance().currentSession()
                ? "" : IGGSessionManager.sharedInstance().currentSession().getAccesskey();
    }

    /**
     * Receives the outcome (check isOccurred on the exception) and the built URL.
     */
    public interface IGGURLBundleListener {
        void onComplete(IGGException e, String url);
    }

    /**
     * Joins key:value groups with ";" (version name#code, manufacturer/model/display, os, network
     * state), logs the raw text, then URL-encodes the whole string as UTF-8. For example,
     * "version:1.0#5;" becomes "version%3A1.0%235%3B", so the separators cannot break the outer
     * query.
     */
    private String getGameInfo() {
        String gameInfo = "";

        gameInfo += "version:" + ModulesManager.contextModule().getAppVersionName() + "#" + ModulesManager.contextModule().getAppVersionCode() + ";";
        gameInfo += "device:" + Build.MANUFACTURER + "," + Build.MODEL + "," + ModulesManager.contextModule().getDeviceDisplay() + ";";
        gameInfo += "os:android," + Build.VERSION.RELEASE + ";";
        gameInfo += "network:" + ModulesManager.contextModule().getNetworkState() + ",";
        LogUtils.e("getGameInfo", "info:"+gameInfo);
        try {
            gameInfo = URLEncoder.encode(gameInfo, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            System.err.println(e);
            gameInfo = "";
        }
        return gameInfo;
    }
}
