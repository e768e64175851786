/*
 * An abstract Activity that shows ticket and support pages in a WebView, with subclasses supplying
 * every view through the create methods. setupWebView builds and configures those views, reads the
 * launching Intent into a TSHType and calls loadTicketPage. loadTicketPage asks the compact proxy
 * for a web SSO token; SsoTokenCallback hands the answer to LoadTicketUrlTask on the UI thread,
 * which builds the URL for the type and loads it with extraHeaders. onPageFinished records
 * currentUrl and back-history state, which the back button and onBackPressed then use.
 * setupWebView must run first, since the back handlers dereference webView with !!.
 */
package com.syvitia.tsh.ui

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import app.photo.bridge.JsHandler
import app.util.common.TicketUrlBuilder
import app.util.common.SessionCookies
import app.util.common.UserAgentBuilder
import app.util.common.WebViewEnvironment
import com.syvitia.sdk.account.ssotoken.IGGSSOTokenCompatProxy
import com.syvitia.sdk.error.IGGException
import com.syvitia.tsh.IGGTSHybrid
import com.garbelix.tsh.bean.TSHType
import com.syvitia.tsh.compact.TSHCompactProxyManager
import com.syvitia.tsh.utils.KeyboardStatusDetector
import com.garbelix.operations.utils.KeyboardVisibilityListener
import com.garbelix.photoselector.util.ImageLoaderHelper
import java.util.HashMap

abstract class BaseWebViewController : Activity(), View.OnClickListener, KeyboardVisibilityListener {

    /**
     * These views stay null until setupWebView assigns them from the subclass factories.
     */
    var webView: WebView? = null
    var progressBar: ProgressBar? = null
    var closeView: View? = null
    var backView: View? = null
    var errorLayout: RelativeLayout? = null
    var retryButton: Button? = null
    var loadingView: View? = null
    var titleView: TextView? = null

    /**
     * Set from the launching intent in setupWebView; the retry button reloads whatever type is
     * stored here.
     */
    private var currentType: TSHType? = null
    /**
     * Updated on every finished page load and read only by isCsTicketPage.
     */
    private var currentUrl: String? = null
    /**
     * Assigned only when parseIntent sees SHOW_TICKET_DETAIL, so other intent types leave any
     * earlier id in place; LoadTicketUrlTask passes it to the detail URL builder.
     */
    var ticketDetailId: String? = null

    /**
     * Registered from onPageFinished only on OnePlus devices, and released in onDestroy.
     */
    private var keyboardDetector: KeyboardStatusDetector = KeyboardStatusDetector()

    abstract fun onCloseClicked()

    abstract fun createBackView(): View

    abstract fun createCloseView(): View

    /**
     * Called instead of WebView history navigation whenever the current URL contains "cs-ticket".
     */
    abstract fun exitCsTicketPage()

    abstract fun createProgressBar(): ProgressBar

    abstract fun createTitleView(): TextView

    abstract fun createRetryButton(): Button

    abstract fun createErrorLayout(): RelativeLayout

    abstract fun createLoadingView(): View

    abstract fun createWebView(): WebView

    /**
     * onVisibilityChanged calls this several times per event, so margins set there only persist if
     * it returns the same view each call.
     */
    abstract fun createHeaderLayout(): RelativeLayout

    /**
     * Passed into every TicketUrlBuilder call.
     */
    abstract fun isLoginRequired(): Boolean

    /**
     * Filled with one header in setupWebView and sent with every loadUrl made by
     * LoadTicketUrlTask.
     */
    private val extraHeaders: HashMap<String, String> = HashMap()

    private fun parseCurrentType() {
        currentType = this.parseIntent(true, intent)
        this.loadTicketPage(currentType)
    }

    private fun isCsTicketPage(): Boolean {
        // A null URL counts as not a cs-ticket page; otherwise any occurrence of the substring
        // matches.
        return currentUrl?.contains("cs-ticket") ?: false
    }

    /**
     * The header entry goes in first so it exists before any page load that setupWebView starts
     * itself.
     */
    fun setupWebView() {
        extraHeaders["X-IGG-TICKET-HYBRID"] = "1"

        webView = createWebView()
        progressBar = createProgressBar()
        errorLayout = createErrorLayout()
        errorLayout?.visibility = View.GONE
        retryButton = createRetryButton()
        retryButton?.setOnClickListener(this)
        closeView = createCloseView()
        closeView?.setOnClickListener(this)
        backView = createBackView()
        backView?.setOnClickListener(this)
        backView?.visibility = View.INVISIBLE
        loadingView = createLoadingView()
        titleView = createTitleView()

        // With no WebView, the other views are already created, but no clients are set and no page
        // is requested.
        if (webView == null) {
            return
        }

        ImageLoaderHelper.initImageLoader(this)

        WebViewEnvironment.init(this)
        webView?.apply {
            with(settings) {
                javaScriptEnabled = true
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Mixed content (HTTP resources inside HTTPS pages) is blocked; the setting
                    // exists only from API 21.
                    mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                }
                savePassword = false
                domStorageEnabled = true
                saveFormData = false
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

                // The whole user agent string is replaced by the builder's result, which receives
                // the hybrid version name.
                val hybridVersionName = IGGTSHybrid.sharedInstance().version.userAgentCommentVersionName
                userAgentString = UserAgentBuilder.buildUserAgent(this@BaseWebViewController, hybridVersionName)
            }
        }

        webView?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Log.i(tag, "url:$url")
                currentUrl = url
                Log.i(tag, "MODEL:" + android.os.Build.MODEL)
                Log.i(tag, "MANUFACTURER:" + android.os.Build.MANUFACTURER)
                // The match is exact and case-sensitive, and runs on every finished page, so
                // registration repeats once per page.
                if (TextUtils.equals("OnePlus", android.os.Build.MANUFACTURER)) {
                    keyboardDetector.setVisibilityListener(this@BaseWebViewController)
                    keyboardDetector.registerActivity(this@BaseWebViewController)
                }
                // Stores the cookies for the finished URL under the session cookie name; null
                // means the cookie manager has none for it.
                val cookie = CookieManager.getInstance().getCookie(url)
                if (cookie != null) {
                    SessionCookies.saveCookie(applicationContext, SessionCookies.sessionCookieName, cookie)
                    Log.i(tag, "cookie saved")
                } else {
                    Log.w(tag, "cookie is null,please check it.")
                }

                // The back view is shown and clickable only while history exists; the listener is
                // removed otherwise so it can't trigger goBack with nothing to go back to.
                view?.also {
                    if (it.canGoBack()) {
                        Log.i(tag, "it.canGoBack()")
                        backView?.visibility = View.VISIBLE
                        backView?.setOnClickListener(this@BaseWebViewController)
                    } else {
                        Log.i(tag, "!it.canGoBack()")
                        backView?.visibility = View.INVISIBLE
                        backView?.setOnClickListener(null)
                    }
                }
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                // Only main-frame failures swap in a blank page and the error layout; failed
                // subresources leave the page as is.
                if (request.isForMainFrame) {
                    view.loadUrl("about:blank")
                    showErrorLayout()
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                Log.i(tag, "SDK_INT:" + Build.VERSION.SDK_INT)

                // Returning the superclass result leaves every navigation to the WebView itself.
                return super.shouldOverrideUrlLoading(view, url)
            }
        }

        webView?.webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(message: String?, lineNumber: Int, sourceID: String?) {
                Log.d(tag, "console msg: $message")
                super.onConsoleMessage(message, lineNumber, sourceID)
            }

            // For example, 40 makes a hidden bar visible and sets it to 40, and 100 hides it
            // again.
            override fun onProgressChanged(view: WebView, progress: Int) {
                if (progress == 100) {
                    progressBar?.visibility = View.GONE
                } else {
                    if (progressBar?.visibility == View.GONE) {
                        progressBar?.visibility = View.VISIBLE
                    }
                    progressBar?.progress = progress
                }
                super.onProgressChanged(view, progress)
            }

            override fun onConsoleMessage(message: ConsoleMessage?): Boolean {
                Log.d(tag, "console msg:" + message?.message())
                return super.onConsoleMessage(message)
            }
        }

        // Initial load for the type the activity was started with.
        currentType = parseIntent(true, intent)
        loadTicketPage(currentType)
    }

    fun showErrorLayout() {
        webView?.visibility = View.GONE
        errorLayout?.visibility = View.VISIBLE
    }

    /**
     * LoadTicketUrlTask calls this before each load, so a retry leaves the error layout.
     */
    fun showWebView() {
        webView?.visibility = View.VISIBLE
        errorLayout?.visibility = View.GONE
    }

    /**
     * The cs-ticket check comes first: with history on a cs-ticket page the subclass exits instead
     * of going back. Without history, even a cs-ticket page falls through to the default back
     * behaviour.
     */
    override fun onBackPressed() {
        if (webView!!.canGoBack() && isCsTicketPage()) {
            exitCsTicketPage()
        } else if (webView!!.canGoBack()) {
            webView!!.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The checks are independent ifs, and close runs onCloseClicked before finishing the activity.
     */
    override fun onClick(v: View?) {
        if (v == closeView) {
            onCloseClicked()
            finish()
        }
        if (v == backView) {
            Log.d(tag, "v == back")
            if (isCsTicketPage()) {
                exitCsTicketPage()
            } else {
                webView!!.goBack()
            }
        }
        // Retries with the stored type, fetching a new SSO token and building the URL again.
        if (v == retryButton) {
            loadTicketPage(currentType)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        keyboardDetector.destory()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The returned type is discarded, so the only effect is that ticketDetailId may change; no
        // page is loaded.
        parseIntent(false, intent)
    }

    /**
     * Extras are checked in priority order LIST, REPAYMENT, TICKET_DETAIL, and missing or empty
     * values are skipped. For example, SHOW_REPAYMENT="1" with SHOW_TICKET_DETAIL="1" gives
     * REPAYMENT and leaves ticketDetailId alone; a null intent gives TICKETS. openView is only
     * logged.
     */
    open fun parseIntent(openView: Boolean, intent: Intent?): TSHType {
        val value = intent?.getStringExtra("SHOW_TICKETS_LIST")
        Log.d(tag, "parseIntent openView:$openView value:$value")
        if (!TextUtils.isEmpty(value)) {
            return TSHType.LIST
        }
        val repaymentValue = intent?.getStringExtra("SHOW_REPAYMENT")
        Log.d(tag, "parseIntent openView:$openView value:$repaymentValue")
        if (!TextUtils.isEmpty(repaymentValue)) {
            return TSHType.REPAYMENT
        }
        val detailValue = intent?.getStringExtra("SHOW_TICKET_DETAIL")
        Log.d(tag, "parseIntent openView:$openView value:$detailValue")
        if (!TextUtils.isEmpty(detailValue)) {
            ticketDetailId = intent?.getStringExtra("TICKET_DETAIL_ID")
            Log.d(tag, "TICKET_DETAIL:$ticketDetailId")
            return TSHType.TICKET_DETAIL
        }
        return TSHType.TICKETS
    }

    /**
     * Stays true until the first keyboard-closing event; until then, keyboard-opening events never
     * add a margin.
     */
    private var initialLayout = true

    /**
     * Closing resets the header to fill its parent with no margin. Opening adds a bottom margin of
     * imeHeight only when the header still reaches rootViewHeight, so a second open event doesn't
     * add it twice. For example, rootViewHeight 2000 and imeHeight 800 with bottom 2000 gives a
     * margin of 800; newBottom, 1200 here, is only logged.
     */
    @RequiresApi(Build.VERSION_CODES.HONEYCOMB) override fun onVisibilityChanged(keyboardVisible: Boolean, rootViewHeight: Int,
        imeHeight: Int
    ) {
        Log.w(tag, "onVisibilityChanged:$keyboardVisible")
        if (!keyboardVisible) { // keyboard is closing
            initialLayout = false
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            createHeaderLayout().layoutParams = params
        } else {
            val bottom = createHeaderLayout().bottom
            Log.w(tag, "findRootView().bottom:$bottom")
            Log.w(tag, "findRootView().rootViewHeight:$rootViewHeight")
            Log.w(tag, "findRootView().imeHeight:$imeHeight")
            if (!initialLayout && createHeaderLayout().bottom == rootViewHeight) {
                val newBottom = createHeaderLayout().bottom - imeHeight // screen height adjusted by keyboard

                Log.w(tag, "findRootView().newBottom:$newBottom")
                val params = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                params.setMargins(0, 0, 0, imeHeight)
                createHeaderLayout().layoutParams = params
            }
        }
    }

    /**
     * Captures the type and gameId when the token is requested; onComplete hops to the UI thread
     * because it touches views.
     */
    class SsoTokenCallback(val controller: BaseWebViewController, val type: TSHType?, val gameId: String?) : IGGSSOTokenCompatProxy.IGGGetWebSSOTokenListener {

        override fun onComplete(exception: IGGException, token: String?) {
            controller.runOnUiThread(LoadTicketUrlTask(this, exception, token))
        }
    }

    class LoadTicketUrlTask(private val callback: SsoTokenCallback,
                            private val exception: IGGException, private val token: String?) : Runnable {

        /**
         * A token error is only logged, and the URL is still built with whatever token arrived,
         * possibly null.
         */
        override fun run() {
            callback.controller.loadingView?.visibility = View.GONE
            if (exception.isOccurred) {
                Log.e(tag, "get web sso token error." + exception.baseErrorCode)
            }

            // Anything that is not TICKETS, LIST or TICKET_DETAIL, including REPAYMENT or a null
            // type, gets the repayment URL.
            val url = if (TSHType.TICKETS == callback.type) {
                TicketUrlBuilder.buildServiceUrl(callback.controller, callback.gameId, token, callback.controller.isLoginRequired())
            } else {
                if (TSHType.LIST == callback.type) {
                    TicketUrlBuilder.buildListUrl(callback.controller, callback.gameId, token, callback.controller.isLoginRequired())
                } else {
                    if (TSHType.TICKET_DETAIL == callback.type) {
                        TicketUrlBuilder.buildDetailUrl(callback.controller, callback.gameId, token, callback.controller.isLoginRequired(), callback.controller.ticketDetailId)
                    } else {
                        TicketUrlBuilder.buildRepaymentUrl(callback.controller, callback.gameId, token, callback.controller.isLoginRequired())
                    }
                }
            }
            Log.d(tag, "web url built for type:${callback.type}")

            callback.controller.showWebView()
            callback.controller.webView?.loadUrl(url, callback.controller.extraHeaders)
        }
    }

    /**
     * If getTSHCompactProxy returns null, the safe call skips the token request, and the loading
     * view stays visible with no page loaded.
     */
    fun loadTicketPage(type: TSHType?) {
        val gameId: String? = TSHCompactProxyManager.sharedInstance().getTSHCompactProxy()?.gameId
        loadingView?.visibility = View.VISIBLE
        TSHCompactProxyManager.sharedInstance().getTSHCompactProxy()?.getSSOTokenForWeb(SsoTokenCallback(this, type, gameId))
    }

    /**
     * tag is never reassigned here, so getTag and TAG both return "BaseWebViewController".
     */
    companion object {
        fun getTag(): String {
            return tag
        }

        val TAG: String
            get() = tag

        private var tag = "BaseWebViewController"
    }

    /**
     * Registers only above API 17, under the name the handler reports. Called before setupWebView,
     * webView is null and nothing is registered.
     */
    fun registerJsInterface(jsHandler: JsHandler) {
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView?.addJavascriptInterface(jsHandler, jsHandler.methodName())
        }
    }
}
