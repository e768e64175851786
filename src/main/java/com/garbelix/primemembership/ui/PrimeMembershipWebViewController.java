/*
 * Shows the prime-membership web page in an activity built on BaseWebActivity. The static
 * showPanel starts the activity with the appearance values as intent extras. load asks the compat
 * proxy for a web SSO token and builds the page URL from the game id, user id and token through
 * APIHelperKt.primeMembership; reLoad repeats that whole sequence. The module name ties this page
 * to the close event that PrimeMembership posts.
 */
package com.garbelix.primemembership.ui;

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

public class PrimeMembershipWebViewController extends BaseWebActivity implements View.OnClickListener, KeyboardVisibilityListener {

    public static final String TAG = "PrimeMembershipWebViewController";

    @NotNull
    @Override
    public String getSessionName() {
        return CookieHelperKt.PRIME_MEMBERSHIP_SESSION;
    }

    /**
     * Callers pass 0 icons and a null color when no appearance is set; those values are put into
     * the extras unchanged.
     */
    public static void showPanel(Activity activity, int backBtnIcon, int exitBtnIcon, String headerBackgroundColor) {
        Intent intent = new Intent();
        intent.setClass(activity, PrimeMembershipWebViewController.class);
        intent.putExtra("BACK_BTN_ICON", backBtnIcon);
        intent.putExtra("EXIT_BTN_ICON", exitBtnIcon);
        intent.putExtra("HEADER_BACKGROUND_COLOR", headerBackgroundColor);
        activity.startActivity(intent);
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void load() {
        // Without a proxy the page is still loaded, with an empty game id, user id and token in
        // the URL.
        if (CompatProxyManager.sharedInstance().getProxy() == null) {
            LogUtils.e(TAG, "CompactProxy is null, Please set Proxy!");
            getWebView().loadUrl(APIHelperKt.primeMembership(this, "", "", ""));
            return;
        }
        OperationsCompatProxy proxy = CompatProxyManager.sharedInstance().getProxy();
        proxy.getSSOTokenForWeb(new OperationsCompatProxy.GetWebSSOTokenListener() {
            @Override
            public void onComplete(String error, String token) {
                // The WebView must be used on the main thread, and this listener is not assumed to
                // be called there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String webToken = token;
                        // A null or empty token becomes "" so a URL can still be built; the error
                        // text is only logged.
                        if (TextUtils.isEmpty(webToken)) {
                            LogUtils.e(TAG, "get web sso token error." + error);
                            webToken = "";
                        }
                        String gameId = proxy.getGameId();
                        String userId = proxy.getUserId();
                        getWebView().loadUrl(APIHelperKt.primeMembership(PrimeMembershipWebViewController.this, gameId, userId, webToken));
                    }
                });
            }
        });
    }

    @Override
    public void reLoad() {
        // Reloading repeats the token request, so each reload builds its URL with a newly fetched
        // token.
        load();
    }

    @Override
    public boolean canGoBack() {
        // Always false for this page, whatever its own web history holds.
        return false;
    }

    @NotNull
    @Override
    public String getModuleName() {
        // Same string PrimeMembership.closePanel posts with its close event.
        return "PRIME_MEMBERSHIP";
    }

    @Override
    public void onQueryProducts(@NotNull WebView webView) {

    }

    @Override
    public void onRepay(@NotNull String productId, @NotNull String num, @NotNull WebView webView) {

    }
}
