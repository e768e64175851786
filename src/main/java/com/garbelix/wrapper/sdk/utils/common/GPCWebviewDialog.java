/*
 * Shows a URL in a dialog that hosts a CommonWebViewLayout. showDialog moves to the UI thread of
 * Unity's current activity, builds a dialog and calls show(url), which stores the URL before
 * show() triggers onCreate. onCreate inflates the layout, adds the web view layout to its root,
 * wires the callbacks and loads the stored URL. Link navigations load in the same view, and the
 * close button dismisses the dialog. The nested class holds a title view and a web view, with
 * methods marked for JavaScript access.
 */
package com.garbelix.wrapper.sdk.utils.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garbelix.wrapper.sdk.R;
import com.garbelix.wrapper.sdk.utils.webview.CommonWebViewLayout;
import com.garbelix.wrapper.util.UtilTool;
import com.unity3d.player.UnityPlayer;

public class GPCWebviewDialog extends Dialog {

    private CommonWebViewLayout commonWebViewLayout;
    private GPCWebviewDialogJavaScriptObject javaScriptObject;
    private RelativeLayout root;
    private String url;
    private GPCWebviewDialogJavaScriptObject webviewDialogJavaScriptObject;

    public GPCWebviewDialog(@NonNull Context context) {
        // Only this constructor sets the owner activity. The cast requires context to be an
        // Activity, or it throws ClassCastException.
        super(context, R.style.WebviewDialog);
        this.setOwnerActivity((Activity) context);
    }

    public GPCWebviewDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected GPCWebviewDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_webview);

        root = findViewById(R.id.rl_content_root);
        commonWebViewLayout = new CommonWebViewLayout(getContext());
        root.addView(commonWebViewLayout);
        // The error and page-finished callbacks do nothing, so a failed load leaves the dialog
        // open.
        commonWebViewLayout.setWebViewState(new CommonWebViewLayout.WebViewState() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

            }

            @Override
            public void shouldOverrideUrlLoading(WebView view, String url) {
                // Loads the requested URL in this same web view.
                view.loadUrl(url);
            }

            @Override
            public void closeButtonClickListener() {
                dismiss();
            }
        });
        // url is set by show(String). If the dialog is shown through the plain show(), url is
        // still null here.
        commonWebViewLayout.loadUrl(url);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void show(String url) {
        // Must be set before show(), because onCreate runs only on the first show and reads url
        // then. On later calls the new url is stored but not loaded.
        this.url = url;
        show();
    }

    public static void showDialog(String url) {
        // runOnUiThread makes sure the dialog is created and shown on the UI thread, whatever
        // thread calls this.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GPCWebviewDialog dialog = new GPCWebviewDialog(UnityPlayer.currentActivity);
                dialog.show(url);
            }
        });
    }

    private static class GPCWebviewDialogJavaScriptObject {
        private TextView titleView;
        private WebView webView;

        public GPCWebviewDialogJavaScriptObject(TextView titleView, WebView webView) {
            this.titleView = titleView;
            this.webView = webView;
        }

        public String getName() {
            return UtilTool.getConcealWord();
        }

        public void notifyClose() {
            // Calls the page's dialog.close() function by loading a javascript: URL.
            webView.loadUrl("javascript:dialog.close()");
        }

        @JavascriptInterface
        public void setTitle(String title) {
            titleView.setText(title);
        }

        @JavascriptInterface
        public void openImagePicker(int max_number, String callback) {

        }

        @JavascriptInterface
        public void deleteImage(String url, String callback) {

        }

        @JavascriptInterface
        public void openImageViewer(String start, String urls, String callback) {

        }
    }

}
