/*
 * Shows a full-screen dialog that loads a real-name verification web page for the signed-in user.
 * Callers set the delegate and then call show(accessKey, mID, gID, family); those values must be
 * in place before onCreate runs, because onCreate builds the URL matcher from family and asks the
 * delegate for an SSO token. Until the token callback arrives, the content is hidden behind a
 * loading view; the callback then reveals it and loads the page with the token, mID and gID as
 * query parameters. The back view dismisses the dialog.
 */
package com.syvitia.wrapper.sdk.realname;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.syvitia.wrapper.sdk.IGGSDKConstant;
import com.syvitia.wrapper.sdk.R;
import com.syvitia.wrapper.sdk.realname.listener.IGGGetSSOTokenListener;
import com.syvitia.wrapper.sdk.urlmatcher.ServiceURLMatcherContext;

/**
 * 实名认证信息的具体操作
 */
public class IGGRealNameVerification {
    private static final String TAG = "RealNameVerification";
    private RealNameVerificationPanel authPanel;

    /**
     * 实名认证面板
     */
    public static final class RealNameVerificationPanel extends Dialog implements View.OnClickListener {

        private RelativeLayout root;
        private RelativeLayout back;
        private ProgressBar progressBar;
        private WebView panelContent;
        /**
         * Set in show from a name string; a name matching none of GamesHub, FantasyPlus or IGG
         * leaves it unchanged, which is null on a fresh panel.
         */
        private IGGSDKConstant.IGGFamily family;
        private String accessKey;
        private String mID;
        private String gID;
        private RelativeLayout loading;
        private IGGRealNameVerificationDelegate realNameVerificationDelegate;

        //设置Dialog主题，使Dialog铺满全屏幕
        public RealNameVerificationPanel(Context context) {
            // android.R.style.Theme is a full-window theme, so the dialog covers the screen.
            super(context, android.R.style.Theme);
            // The cast requires an Activity context, or it throws ClassCastException; the token
            // callback in onCreate posts through this owner activity.
            setOwnerActivity((Activity) context);
        }

        /**
         * Unlike the one-argument constructor, this and the next one leave the owner activity
         * unset, which the token callback in onCreate reads.
         */
        protected RealNameVerificationPanel(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }

        public RealNameVerificationPanel(Context context, int theme) {
            super(context, theme);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.usdk_wrapper_real_name_verification_panel);
            root = findViewById(R.id.rl_content_root);
            back = findViewById(R.id.rl_back);
            progressBar = findViewById(R.id.pb_web_content_load_progress);
            panelContent = findViewById(R.id.wv_auth_content);
            loading = findViewById(R.id.rl_loading);

            back.setOnClickListener(this);

            // Content stays hidden, with the loading view on top, until the SSO token callback
            // swaps the two.
            root.setVisibility(View.INVISIBLE);
            loading.setVisibility(View.VISIBLE);

            //启用javaScript
            panelContent.getSettings().setJavaScriptEnabled(true);
            //设置WebView的客户端
            panelContent.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    //在当前的webview中跳转到新的url
                    view.loadUrl(url);
                    return true;
                }
            });
            //加载进度条
            panelContent.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // E.g. 40 shows the bar again if hidden and sets it to 40; 100 hides it until
                    // a later load reports less than 100.
                    if(newProgress == 100){
                        progressBar.setVisibility(View.GONE);
                    }else{
                        if(progressBar.getVisibility() == View.GONE){
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        progressBar.setProgress(newProgress);
                    }
                    super.onProgressChanged(view, newProgress);
                }
            });
            // 实名认证URL匹配器
            final RealnameURLMatcher realnameURLMatcher = new RealnameURLMatcher(new ServiceURLMatcherContext(family));
            // 加载登陆之后的个人实名信息页面
            realNameVerificationDelegate.getSSOToken(new IGGGetSSOTokenListener() {
                @Override
                public void onGotten(String ssoToken) {
                    // Logs only whether a token arrived: an empty token logs an empty string,
                    // anything else is masked as ***.
                    Log.i(TAG,"ssoToken:" + (TextUtils.isEmpty(ssoToken) ? "" : "***"));
                    // Posted to the owner activity's UI thread, so views are touched there
                    // whichever thread the delegate calls back on.
                    getOwnerActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            root.setVisibility(View.VISIBLE);
                            loading.setVisibility(View.INVISIBLE);
                            // With token abc, mID 7 and gID 9, the address is URL() followed by
                            // /cn/user?sso_token=abc&m_id=7&g_id=9; values are concatenated
                            // exactly as given.
                            panelContent.loadUrl( realnameURLMatcher.URL() + "/cn/user?sso_token=" + ssoToken + "&m_id="+mID+"&g_id="+gID);
                        }
                    });
                }
            });
        }

        @Override
        protected void onStart() {
            super.onStart();
        }

        /**
         * Fields must be stored before show() because a Dialog runs onCreate only on its first
         * show; later calls on the same panel update the fields but do not reload the page.
         */
        public void show(String accessKey, String mID, String gID,String family) {
            this.accessKey = accessKey;
            this.mID = mID;
            this.gID = gID;
            if (TextUtils.equals(family, IGGSDKConstant.IGGFamily.GamesHub.name())) {
                this.family = IGGSDKConstant.IGGFamily.GamesHub;
            }
            if (TextUtils.equals(family, IGGSDKConstant.IGGFamily.FantasyPlus.name())) {
                this.family = IGGSDKConstant.IGGFamily.FantasyPlus;
            }
            if (TextUtils.equals(family, IGGSDKConstant.IGGFamily.IGG.name())) {
                this.family = IGGSDKConstant.IGGFamily.IGG;
            }
            show();
        }

        @Override
        public void onClick(View v) {
            // Only the back view is registered with this listener; dismissing also fires any
            // dismiss listener the caller set.
            if (v.getId() == R.id.rl_back) {
                dismiss();
            }
        }

        public void setRealNameVerificationDelegate(IGGRealNameVerificationDelegate realNameVerificationDelegate) {
            this.realNameVerificationDelegate = realNameVerificationDelegate;
        }
    }
}
