/*
 * Shared setup and teardown for the ticket tests. start resets the activity count, starts the SDK
 * and creates a guest session for IGG_ID that is valid for one hour. stop destroys both panel
 * singletons, cancels uploads, clears listeners and the unread callback, then destroys the SDK, so
 * no test sees another's state. page polls until the WebView has loaded a URL with the wanted
 * prefix. signIn sets the ticket server's session cookie and fires onPageFinished. GameProxy
 * answers the panel with fixed ids and gets the web SSO token from the SDK's default proxy.
 */
package com.syvitia.tsh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.SDKTestSupport;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.account.ssotoken.IGGSSOTokenDefaultCompatProxy;
import com.syvitia.tsh.base.IGGTSHybridDialog;
import com.syvitia.tsh.compact.TSHCompactProxy;
import com.syvitia.wrapper.WrapperTestSupport;
import com.syvitia.wrapper.sdk.IGGSDKConstant;
import com.brateno.standin.TicketDesk;
import com.garbelix.wrapper.util.backgroundcheck.SDKActivityStatistics;

import app.photo.upload.UploadManager;
import app.util.common.NotificationCenter;
import upload.state.MessageStateManager;

/**
 * The game side of the ticket panel tests: the SDK started against the stand-in server with a
 * signed-in player, the game's proxy (its ids and the SDK's web SSO token), and the panel's page.
 */
final class TicketTestSupport {
    static final String IGG_ID = "2100001";

    private TicketTestSupport() {
    }

    static IGGSDKFundamental start(Application app) throws Exception {
        // Each test starts with the count at 0, so nothing an earlier test left in it carries
        // over.
        SDKActivityStatistics.sharedInstance().setCount(0);
        IGGSDKFundamental sdk = SDKTestSupport.start(app, SDKTestSupport.builder());
        // The expiry is now plus 3,600,000 ms, one hour, passed as a string.
        IGGSessionManager.sharedInstance().quickCreate(IGGSDKConstant.IGGLoginType.GUEST, IGG_ID, "access-key-7",
                false, String.valueOf(System.currentTimeMillis() + 3_600_000), "", "");
        return sdk;
    }

    static void stop(IGGSDKFundamental sdk) {
        IGGTSHybridDialog.Companion.sharedInstance().destroy();
        IGGTSHybrid.Companion.sharedInstance().destroy();
        UploadManager.Companion.getInstance().cancelAll();
        NotificationCenter.INSTANCE.getListeners().clear();
        MessageStateManager.getInstance().setUnreadCallback(null);
        sdk.onDestroy();
    }

    static String ssoToken() {
        // The same token the panel's URL must carry after sso_token=.
        return IGGSessionManager.sharedInstance().currentSession().getSsoToken().getSsoToken();
    }

    /**
     * The last URL the panel's WebView loaded, once it loaded one that the test waits for.
     */
    static String page(WebView webView, String prefix) throws InterruptedException {
        // With the prefix "", any loaded URL satisfies the wait, so page(webView) returns as soon
        // as one load happened.
        WrapperTestSupport.idleUntil(() -> {
            String url = shadowOf(webView).getLastLoadedUrl();
            return url != null && url.startsWith(prefix);
        });
        return shadowOf(webView).getLastLoadedUrl();
    }

    static String page(WebView webView) throws InterruptedException {
        return page(webView, "");
    }

    /**
     * The ticket page signs in: the ticket server's session cookie is set, and the page finishes.
     */
    static String signIn(WebView webView) {
        String session = TicketDesk.openSession();
        // The cookie is set for the ticket server's host, so later requests to it carry the
        // session.
        String url = "https://" + TicketDesk.HOST + "/ticket";
        CookieManager.getInstance().setCookie(url, "TSH_SESSION=" + session);
        // Calls the panel's own WebViewClient as if the page had finished loading.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        return session;
    }

    static class GameProxy implements TSHCompactProxy {
        private final String iggId;
        private final String family;

        GameProxy(String iggId, String family) {
            this.iggId = iggId;
            this.family = family;
        }

        /**
         * The default proxy reports the signed-in IGG_ID and the family "IGG".
         */
        GameProxy() {
            this(IGG_ID, "IGG");
        }

        @Override
        public String getIGGID() {
            return iggId;
        }

        @Override
        public String getGameId() {
            return SDKTestSupport.GAME_ID;
        }

        @Override
        public String getFamily() {
            return family;
        }

        @Override
        public void getSSOTokenForWeb(IGGGetWebSSOTokenListener tokenListener) {
            new IGGSSOTokenDefaultCompatProxy().getSSOTokenForWeb(tokenListener);
        }
    }
}
