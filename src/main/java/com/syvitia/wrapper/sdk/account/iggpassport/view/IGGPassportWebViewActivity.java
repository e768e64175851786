/*
 * Shows the passport sign-in or binding page in a WebView and returns the outcome to the activity
 * that launched it. startActivityForResult passes a serialized IIGGPassportParamsProxy. onCreate
 * reads it to colour the header, set the user agent, choose and format the page URL by scenario,
 * and attach signed headers. A result leaves through setResult with a RESULT_CODE_* value from
 * IGGPassportLoginManager plus extras for the error code and token. This happens on navigation to
 * the family's result URL, on the page's closePanel call, on the back or close controls, on the
 * back key, or when the main login page fails to load.
 */
package com.syvitia.wrapper.sdk.account.iggpassport.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.syvitia.util.LogUtils;
import com.syvitia.wrapper.sdk.R;
import com.syvitia.wrapper.sdk.account.error.IGGAccountErrorCode;
import com.syvitia.wrapper.sdk.account.iggpassport.IGGPassportLoginManager;
import com.syvitia.wrapper.sdk.account.iggpassport.bean.IGGPassportScenario;
import com.syvitia.wrapper.sdk.IGGEnvHelper;

import java.net.URI;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class IGGPassportWebViewActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "IGGPassportWebView";

    private ProgressBar progressBar;
    private WebView wvContent;
    private ImageView backContent;
    private ImageView close;
    private TextView titleContent;
    private RelativeLayout headerView;
    private RelativeLayout rlBack;

    public static final int TRUE = 1;
    /**
     * FALSE is 0; TRUE and FALSE fill the audit flag in the login URL.
     */
    public static final int FALSE = TRUE - TRUE;

    public static final String QUERY_CODE  = "code";
    public static final String QUERY_MSG   = "msg";
    public static final String QUERY_TOKEN = "token";

    /**
     * A result URL whose code parameter equals this string counts as success. Any other value,
     * including a missing code, counts as failure.
     */
    public static final String SUCCESS_CODE = "0";

    /**
     * 代理
     */
    private IIGGPassportParamsProxy passportParamsProxy;

    private static final String PASSPORT_PARAMS_PROXY = "passportParamsProxy";

    /**
     * The activity must be started through this method, because onCreate reads the proxy extra and
     * uses it at once without a null check.
     */
    public static void startActivityForResult(Activity activity, int requestCode, IIGGPassportParamsProxy proxy) {
        Intent intent = new Intent(activity, IGGPassportWebViewActivity.class);
        intent.putExtra(PASSPORT_PARAMS_PROXY, proxy);

        activity.startActivityForResult(intent, requestCode);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // no title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Must run after requestWindowFeature, which Android rejects once content has been set.
        setContentView(R.layout.activity_igg_passport_webview);

        rlBack = findViewById(R.id.rl_back);

        wvContent = findViewById(R.id.wv_auth_content);

        progressBar = findViewById(R.id.pb_web_content_load_progress);

        headerView = findViewById(R.id.rl_header);

        backContent = findViewById(R.id.iv_back_content);

        titleContent = findViewById(R.id.tv_title);

        close = findViewById(R.id.iv_close);

        titleContent.setText("");

        // The in-page back arrow starts disabled with no listener; onPageFinished enables it only
        // when the WebView has history.
        backContent.setBackgroundResource(R.drawable.icon_back_disabled);

        // The back area and the close icon both cancel the flow through onClick.
        rlBack.setOnClickListener(this);

        backContent.setOnClickListener(null);

        close.setOnClickListener(this);

        passportParamsProxy = (IIGGPassportParamsProxy) getIntent().getSerializableExtra(PASSPORT_PARAMS_PROXY);

        headerView.setBackgroundColor(passportParamsProxy.getHeaderBackground());

        WebSettings webSettings = wvContent.getSettings();

        // javascript enable
        webSettings.setJavaScriptEnabled(true);

        // DOM storage enable
        webSettings.setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webSettings.setSavePassword(false);

        webSettings.setSaveFormData(false);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webSettings.setUserAgentString(passportParamsProxy.getUserAgent());

        // android 4.2之后需要添加JavascriptInterface
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Exposes closePanel and setTitle to page scripts as IGGAccountBridge. On API 17 and
            // below the bridge is not added, so the page cannot call them.
            wvContent.addJavascriptInterface(this, "IGGAccountBridge");
        }

        wvContent.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView webView, int i) {
                // At 100 percent the bar hides; any lower value shows it and updates it, so a new
                // navigation brings it back.
                if (i == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(i);
                }

                super.onProgressChanged(webView, i);
            }
        });

        wvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // getErrorCode and getDescription need API 23, so older versions log the error
                // object's toString instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    LogUtils.e(TAG,"onReceivedError:" + error.getErrorCode() + " "+error.getDescription());
                } else {
                    LogUtils.e(TAG,"onReceivedError:" + error.toString());
                }

                // onRequestError decides whether a failure ends the flow, and it ignores
                // everything except the main login page.
                onRequestError(request);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    LogUtils.e(TAG,"onReceivedHttpError:" + errorResponse.getStatusCode() + " "+errorResponse.getReasonPhrase());
                } else {
                    LogUtils.e(TAG,"onReceivedHttpError:" + errorResponse.toString());
                }

                onRequestError(request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.d(TAG,"onPageFinished:" + url);

                LogUtils.d(TAG,"onPageFinished Title:" + view.getTitle());

                // The back arrow is enabled only while web history exists, so tapping it always
                // has a page to return to.
                if (view.canGoBack()) {
                    LogUtils.d(TAG,"onPageFinished canGoBack");
                    backContent.setBackgroundResource(R.drawable.passport_back_bg);
                    backContent.setOnClickListener(IGGPassportWebViewActivity.this);
                } else {
                    LogUtils.d(TAG,"onPageFinished !canGoBack");
                    backContent.setBackgroundResource(R.drawable.icon_back_disabled);
                    backContent.setOnClickListener(null);
                }
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.d(TAG, url);

                // Only navigations to the family's result URL are intercepted; their query string
                // carries code, msg and token.
                if (url.startsWith(IGGEnvHelper.getIGGPassportResultURL(passportParamsProxy.getFamily()))) {
                    String query = URI.create(url).getQuery();

                    // A result URL without a query sets no result. The activity still finishes, so
                    // the caller gets the platform default RESULT_CANCELED unless a result was set
                    // earlier.
                    if (query != null) {
                        String[] queryMsg = query.split("&");

                        try {
                            String code = "";
                            String msg = "";
                            String token = "";
                            String pName;
                            String pValue;

                            for (String p : queryMsg) {
                                // Each pair splits at its first '='. A pair with no '=' throws,
                                // and the catch reports IGG_PASSPORT_AUTH_UNKNOWN as a failure.
                                // Unknown names are ignored, and a repeated name keeps its last
                                // value. Example: code=0&token=abc gives success with token abc.
                                int eIndex = p.indexOf("=");

                                pName = p.substring(0, eIndex);
                                pValue = p.substring(eIndex + 1);

                                if (QUERY_CODE.equals(pName)) {
                                    code = pValue;
                                } else if (QUERY_MSG.equals(pName)) {
                                    msg = pValue;
                                } else if (QUERY_TOKEN.equals(pName)) {
                                    token = pValue;
                                }
                            }

                            if (SUCCESS_CODE.equals(code)) {
                                setResult(IGGPassportLoginManager.RESULT_CODE_SUCEESS, code, msg, token);
                            } else {
                                setResult(IGGPassportLoginManager.RESULT_CODE_FAILED, code, msg, token);
                            }

                        } catch (Exception e) {
                            LogUtils.e(TAG, "", e);
                            setResult(IGGPassportLoginManager.RESULT_CODE_FAILED, IGGAccountErrorCode.IGG_PASSPORT_AUTH_UNKNOWN, "","");
                        }
                    }

                    // Finishes after any result URL, whether or not a result was set.
                    IGGPassportWebViewActivity.this.finish();
                }

                // Returns the default, so the WebView still loads the result URL while the
                // activity finishes.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // The default template takes the action and the time zone, while login uses the audit
        // template, which also takes 1 or 0 for audit mode. An unknown scenario leaves the
        // template unformatted and loads it as it is.
        String bindURL = IGGEnvHelper.getIGGPassportAuthURL(passportParamsProxy.getFamily());
        // The device's time zone ID, for example Asia/Shanghai, is passed to the page.
        final String timeZone = TimeZone.getDefault().getID();

        if (IGGPassportScenario.IGGPassportScenarioLogin.getScenario() == passportParamsProxy.getScenario()) {
            bindURL =  String.format(IGGEnvHelper.getIGGPassportAuthURLWtihAudting(passportParamsProxy.getFamily()), "sign_in", timeZone, (passportParamsProxy.getIsForAudting() ? TRUE : FALSE));
        } else if (IGGPassportScenario.IGGPassportScenarioBinding.getScenario() == passportParamsProxy.getScenario()) {
            bindURL = String.format(bindURL,  "bind", timeZone );
        } else {
            LogUtils.e(TAG,"unknown scenario:" + passportParamsProxy.getScenario());
        }

        // Headers are built from the final formatted URL, so its query parameters become part of
        // the signature.
        Map<String,String> headers = passportParamsProxy.getHeaders(bindURL);

        Map<String,String> h = new HashMap<>(headers.size());
        for (String k : headers.keySet()) {
            h.put(k.toLowerCase(Locale.US),headers.get(k));
        }

        wvContent.loadUrl(bindURL, h);
    }

    /**
     * Called from page JavaScript to close the panel; it reports a cancel with an empty error code
     * and token.
     */
    @JavascriptInterface
    public void closePanel() {
        setResult(IGGPassportLoginManager.RESULT_CODE_CANCEL, "", "","");
        finish();
    }

    /**
     * Page scripts call this off the UI thread, so the title view is updated through
     * runOnUiThread.
     */
    @JavascriptInterface
    public void setTitle(final String title) {
        LogUtils.d(TAG,"setTitle(Javascript) Title:" + title);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleContent.setText(title);
            }
        });
    }

    private void onRequestError(WebResourceRequest request) {
        // Errors are ignored below API 21, for an empty URL, and for any URL not containing
        // embed/login/index. A failed image or script therefore does not end the flow; only a
        // failure of the main login page does.
        if (isIgnoreReceivedErrorByRequest(request)) {
            return;
        }

        // Ends the flow with a failure carrying IGG_PASSPORT_AUTH_ERROR_FOR_WEB_PAGE.
        setResult(IGGPassportLoginManager.RESULT_CODE_FAILED, IGGAccountErrorCode.IGG_PASSPORT_AUTH_ERROR_FOR_WEB_PAGE, "", "");
        finish();
    }

    private boolean isIgnoreReceivedErrorByRequest(WebResourceRequest request) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ||
                TextUtils.isEmpty(request.getUrl().toString()) ||
                !request.getUrl().toString().contains("embed/login/index");
    }

    private void setResult(int resultCode, String errorCode, String msg, String token) {
        // Each call builds a new Intent with the error code under KEY_EXCEPTION_CODE and the token
        // under KEY_TOKEN. A later call replaces the result of an earlier one.
        Intent intent = new Intent();
        intent.putExtra(IGGPassportLoginManager.KEY_EXCEPTION_CODE, errorCode);
        intent.putExtra(IGGPassportLoginManager.KEY_TOKEN, token);

        setResult(resultCode, intent);
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        // Both the back area and the close icon cancel and close the page; neither navigates web
        // history.
        if (resId == R.id.rl_back || resId == R.id.iv_close) {
            setResult(IGGPassportLoginManager.RESULT_CODE_CANCEL, "","","");
            finish();
        }

        // The in-page back arrow goes back in web history, and it only has this listener while
        // canGoBack is true.
        if (resId == R.id.iv_back_content) {
            wvContent.goBack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Marks the result as cancelled before the platform handles the back key. If the key then
        // closes the activity, the caller sees RESULT_CODE_CANCEL instead of the default.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            setResult(IGGPassportLoginManager.RESULT_CODE_CANCEL, "","","");
        }
        return super.onKeyDown(keyCode, event);
    }
}
