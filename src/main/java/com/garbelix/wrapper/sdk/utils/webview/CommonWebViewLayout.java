/*
 * Inflates a layout holding a web view and a close button into this frame, then forwards the web
 * view's page events and the button's clicks to a single WebViewState. Until a state is set, every
 * event is dropped and followed links load in the web view as usual. Once a state is set, it also
 * decides where followed links go.
 */
package com.garbelix.wrapper.sdk.utils.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.garbelix.wrapper.sdk.R;

/**
 * A web page with a close button (layout common_webview_layout). What happens to the page and the
 * button is told to the WebViewState that its host sets.
 */
public class CommonWebViewLayout extends FrameLayout {

    public interface WebViewState {
        void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);

        void onPageFinished(WebView view, String url);

        void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);

        /**
         * A link the page follows; the state loads it where it wants.
         */
        void shouldOverrideUrlLoading(WebView view, String url);

        void closeButtonClickListener();
    }

    private final WebView webView;
    private WebViewState webViewState;

    /**
     * JavaScript is turned on for every page this view loads, which is why the lint warning is
     * suppressed.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public CommonWebViewLayout(Context context) {
        super(context);
        // Passing true attaches the inflated layout to this frame, so the web view and close
        // button below can be found on this view.
        LayoutInflater.from(context).inflate(R.layout.common_webview_layout, this, true);
        webView = findViewById(R.id.wv_common_content);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Each callback checks for a state, because events can arrive before
                // setWebViewState is called or after it is set to null.
                if (webViewState != null) {
                    webViewState.onReceivedError(view, request, error);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (webViewState != null) {
                    webViewState.onPageFinished(view, url);
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                if (webViewState != null) {
                    webViewState.onReceivedHttpError(view, request, errorResponse);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // With no state, returning false lets the web view load the link itself.
                if (webViewState == null) {
                    return false;
                }
                webViewState.shouldOverrideUrlLoading(view, request.getUrl().toString());
                // Returning true stops the web view from loading the link, leaving the state to
                // load it or to ignore it.
                return true;
            }
        });
        findViewById(R.id.tv_common_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webViewState != null) {
                    webViewState.closeButtonClickListener();
                }
            }
        });
    }

    /**
     * Can be called at any time: it replaces the earlier state, and null stops all forwarding.
     */
    public void setWebViewState(WebViewState webViewState) {
        this.webViewState = webViewState;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }
}
