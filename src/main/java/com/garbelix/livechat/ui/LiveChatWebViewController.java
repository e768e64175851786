/*
 * Opens a WebView screen for live chat and loads its page, adding the player's identity when a
 * compatibility proxy is registered. showPanel launches the screen and passes the header icons and
 * color as intent extras. init adds a request header before the base setup runs. load builds the
 * URL either at once or after an asynchronous SSO token lookup, then hands it to the base WebView.
 * reLoad repeats the whole load, so each reload asks the proxy for a fresh token.
 */
package com.garbelix.livechat.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.garbelix.operations.base.BaseWebActivity;
import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.operations.utils.APIHelperKt;
import com.garbelix.operations.utils.CookieHelperKt;
import com.garbelix.operations.utils.KeyboardVisibilityListener;
import com.garbelix.operations.utils.LogUtils;

import org.jetbrains.annotations.NotNull;

public class LiveChatWebViewController extends BaseWebActivity implements View.OnClickListener, KeyboardVisibilityListener {
    public static final String TAG = "LiveChatWebViewControll";

    @NotNull
    @Override
    public String getModuleName() {
        return "LiveChat";
    }

    @NotNull
    @Override
    public String getSessionName() {
        return CookieHelperKt.LIVE_CHAT_SESSION;
    }

    /**
     * The three values travel only as intent extras under these fixed key strings, so anything
     * reading them must use exactly the same keys.
     */
    public static void showPanel(Activity activity, int backBtnIcon, int exitBtnIcon, String headerBackgroundColor){
        Intent intent = new Intent();
        intent.setClass(activity,LiveChatWebViewController.class);
        intent.putExtra("BACK_BTN_ICON", backBtnIcon);
        intent.putExtra("EXIT_BTN_ICON", exitBtnIcon);
        intent.putExtra("HEADER_BACKGROUND_COLOR", headerBackgroundColor);
        activity.startActivity(intent);
    }

    @Override
    public void init() {
        // Added before super.init() runs, so the header is already in the shared map that load()
        // later passes with the proxied page request.
        getCommonHeaders().put("x-gpc-live-chat","1");
        super.init();
    }

    @Override
    public void load() {
        // With no proxy registered the page is still shown: the URL is built with empty game id,
        // user id and token, and it is loaded without the common headers.
        if (CompatProxyManager.sharedInstance().getProxy() == null) {
            LogUtils.e(TAG, "CompactProxy is null, Please set Proxy!");
            getWebView().loadUrl(APIHelperKt.livechat(this, "", "", ""));
        } else {
            final OperationsCompatProxy proxy = CompatProxyManager.sharedInstance().getProxy();
            // The token arrives through a callback, so its work is posted back to the UI thread
            // before the WebView is touched.
            proxy.getSSOTokenForWeb(new OperationsCompatProxy.GetWebSSOTokenListener() {
                @Override
                public void onComplete(final String error, final String token) {
                    LiveChatWebViewController.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String ssoTokens = token;
                            // TextUtils.isEmpty is true for both null and an empty string, so a
                            // missing token becomes an empty string and the page still loads, only
                            // without SSO; the error text is logged.
                            if (TextUtils.isEmpty(token)) {
                                ssoTokens = "";
                                LogUtils.e(TAG, "get web sso token error." + error);
                            }
                            // Game and user ids are read when the token callback runs, not when
                            // the request was made.
                            String gameId = proxy.getGameId();
                            String userId = proxy.getUserId();
                            String url = APIHelperKt.livechat(LiveChatWebViewController.this, gameId, userId, ssoTokens);
                            getWebView().loadUrl(url, getCommonHeaders());
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onPreClose() {
        super.onPreClose();
        LogUtils.d(TAG, "LC onPreClose");
    }

    @Override
    public void reLoad() {
        load();
    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public void onQueryProducts(@NotNull WebView webView) {

    }

    @Override
    public void onRepay(@NotNull String productId, @NotNull String num, @NotNull WebView webView) {

    }
}
