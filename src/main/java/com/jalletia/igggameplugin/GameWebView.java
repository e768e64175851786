/*
 * A full-screen, landscape, titleless activity that shows a web page with a close button beside
 * it. onCreate builds a horizontal layout, adds the close button first and the WebView second, and
 * then loads the URL from the "Url" intent extra. Closing the page clears all cookies before
 * finishing, and onDestroy hides and destroys the WebView.
 */
package com.jalletia.igggameplugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

public class GameWebView extends Activity {
    private static final String TAG = GameWebView.class.getSimpleName();

    private LinearLayout linearLayout;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // requestWindowFeature must run before setContentView, which is why the content view
            // is set last.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

            setupLinearLayout();
            setupCloseButton();
            // Must run after setupLinearLayout, because it adds the WebView to linearLayout. The
            // URL is null if the extra is absent.
            setupWebView(getIntent().getStringExtra("Url"));

            setContentView(linearLayout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            ));
        } catch (Exception e) {
            // A setup failure is only printed. If setContentView was never reached, the activity
            // stays open without its layout.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null if onCreate failed before setupWebView ran.
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.destroy();
        }
    }

    /**
     * 设置linearLayout布局
     */
    private void setupLinearLayout() {
        linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
    }

    /**
     * 设置关闭按钮
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupCloseButton() {
        Button close = new Button(this);
        final Resources resources = getApplicationContext().getResources();
        // Drawables are looked up by name at runtime; getIdentifier returns 0 if "exit" is not in
        // the package.
        close.setBackgroundResource(resources.getIdentifier("exit", "drawable", getPackageName()));
        close.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Swaps to the pressed image on touch down and back to the normal image on touch
                // up.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    ((Button) view).setBackgroundResource(resources.getIdentifier("exit_press", "drawable", getPackageName()));
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    ((Button) view).setBackgroundResource(resources.getIdentifier("exit", "drawable", getPackageName()));
                }
                // Returning false leaves the event unconsumed, so the click listener still
                // receives the tap.
                return false;
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Clears every cookie in the process-wide cookie store, not only this page's
                    // cookies, before the activity finishes.
                    CookieManager.getInstance().removeAllCookie();
                    finish();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
        // Zeroing the minimum sizes lets the button shrink to its background drawable instead of
        // the default button minimum size.
        close.setMinHeight(0);
        close.setMinimumWidth(0);
        close.setMinWidth(0);
        close.setMinimumHeight(0);
        close.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.addView(close);
    }

    /**
     * 设置 web
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(String url) {
        webView = new WebView(this);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Added after the wrap-content close button, so MATCH_PARENT makes the WebView take the
        // rest of the row.
        linearLayout.addView(webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置可访问文件
        webSettings.setAllowFileAccess(true);
        // General file access stays on, but pages loaded from file: URLs cannot read other files
        // or other origins through script.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // 支持缩放
        webSettings.setSupportZoom(true);
        // 隐藏缩放按钮
        webSettings.setBuiltInZoomControls(false);
        // Every load goes to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // DOM storage and database support let pages use the web storage APIs.
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webView.setWebViewClient(new GameWebViewClient());
        webView.setWebChromeClient(new GameWebChromClient());
        webView.loadUrl(url);
    }

    private static class GameWebChromClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
            return super.onJsAlert(webView, s, s1, jsResult);
        }
    }

    private static class GameWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView webView, int i, String s, String s1) {
            // Only the description is logged; the error code and the failing URL are ignored.
            Log.i("error", s);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every navigated link inside this same WebView; the return value comes from the
            // base class.
            view.loadUrl(url);
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
