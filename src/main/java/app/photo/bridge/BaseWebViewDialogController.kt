/*
 * Hosts a full-screen dialog that shows a ticket web page in a WebView whose views are all
 * supplied by subclass factory methods. Callers set the page type, ticket id and host activity
 * first, then call setupViews. setupViews builds the views, configures the WebView and its
 * clients, calls setupListeners, and ends by calling loadPage. loadPage asks for a web SSO token
 * asynchronously, and the listener builds the URL for the stored type on the host activity's UI
 * thread. The URL recorded after each finished page decides whether back navigation goes to
 * closeTicketPage or to WebView history.
 */
package app.photo.bridge

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import app.util.common.EventBus
import app.util.common.SessionCookies
import app.util.common.TicketUrlBuilder
import app.util.common.UserAgentBuilder
import com.syvitia.sdk.account.ssotoken.IGGSSOTokenCompatProxy
import com.syvitia.sdk.error.IGGException
import com.syvitia.tsh.IGGTSHybrid
import com.syvitia.tsh.R
import com.garbelix.tsh.bean.TSHType
import com.syvitia.tsh.compact.TSHCompactProxyManager
import com.garbelix.photoselector.util.ImageLoaderHelper

/**
 * 操作步骤:
 * 1.重写 [.createRootLayout] 返回自定义根布局
 * 2.重写 [.createWebView] 返回自定义WebView
 * 3.重写 [.createProgressBar] 返回自定义progressBar
 * 4.重写 [.createErrorLayout] 返回自定义错误布局
 * 5.重写 [.createReloadButton] 返回自定义按钮
 * 6.重写 [.createLoadingView] 返回自定义
 * 7.重写 [.createCloseView] 返回自定义(关闭键)
 * 8.重写 [.createBackView] 返回自定义(返回键)
 * 9.重写 [.createTitleView] 返回自定义
 * 10.调用 [.registerJsHandler] 注册需要H5交互的界面
 * 11.显示对话框时还需设置 加载参数
 */
abstract class BaseWebViewDialogController : Dialog, View.OnClickListener {
    companion object {
        /**
         * Shared tag for every log call in this dialog, including those inside the anonymous
         * WebView clients.
         */
        val logTag: String = "WebViewDialogController"
    }

    /*view*/
    var webView: WebView? = null
    var progressBar: ProgressBar? = null
    var errorLayout: RelativeLayout? = null
    var reloadButton: Button? = null
    var closeView: View? = null
    var backView: View? = null
    var loadingView: View? = null
    var titleView: TextView? = null

    /*load*/
    private var type: TSHType? = null
    private var ticketId: String? = null
    /**
     * Set on every finished page, including about:blank after a main-frame error, and read only by
     * isTicketPage.
     */
    private var currentUrl: String? = null

    /**
     * Required before a token arrives: if it is null, the token callback's UI work never runs, so
     * the loading view stays visible and no URL is loaded.
     */
    var hostActivity: Activity? = null
    /*header*/
    private val extraHeaders = HashMap<String, String>()

    class WebViewParams {
        var type: TSHType = TSHType.TICKETS
        var exitIcon: Int? = null
        var headerColor: String? = null
        var backIcon: Int? = null
        var ticketId: String? = null
    }

    /**
     * Without an explicit theme, the dialog uses the FullScreen style from the hybrid module's
     * resources.
     */
    constructor(context: Context) : super(context, R.style.FullScreen)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)
    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener) : super(context, cancelable, cancelListener)

    /** 设置加载类型  */
    fun setPageType(type: TSHType) {
        this.type = type
    }

    /** 设置详情页地址  */
    fun updateTicketId(ticketId: String?) {
        this.ticketId = ticketId
    }

    /** 设置宿主Activity  */
    fun bindHostActivity(hostActivity: Activity) {
        this.hostActivity = hostActivity
    }

    /** 设置视图  */
    fun setupViews() {
        // The header goes with every main-page load in loadUrl; the map is keyed by name, so
        // calling setupViews again overwrites the entry rather than adding a second one.
        extraHeaders["X-IGG-TICKET-HYBRID"] = "1"

        /*1*/
        webView = createWebView()

        /*2*/
        progressBar = createProgressBar()

        /*3*/
        errorLayout = createErrorLayout()
        // The error layout starts hidden; only showErrorView and showWebView toggle it after this.
        errorLayout?.visibility = View.GONE

        /*4*/
        reloadButton = createReloadButton()
        reloadButton?.setOnClickListener(this)

        /*5*/
        closeView = createCloseView()
        closeView?.setOnClickListener(this)


        /*6*/
        backView = createBackView()
        backView?.setOnClickListener(this)
        // The back control stays invisible until onPageFinished finds WebView history to go back
        // to.
        backView?.visibility = View.INVISIBLE

        loadingView = createLoadingView()

        titleView=createTitleView()

        if (webView == null)
            return

        ImageLoaderHelper.initImageLoader(context)

        EventBus.register(this)


        //webview 配置
        val ws = webView!!.settings
        // JavaScript must be on for pages to reach handlers added through registerJsHandler.
        ws.javaScriptEnabled = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The mixed-content setting exists only from API 21, so older devices keep their
            // default.
            ws.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        ws.savePassword = false
        ws.domStorageEnabled = true
        ws.saveFormData = false
        ws.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        // The user agent carries the hybrid module's version name, so the loaded pages can
        // identify this client.
        ws.userAgentString = UserAgentBuilder.buildUserAgent(context, IGGTSHybrid.sharedInstance().versionName)


        webView?.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                Log.i(logTag, "url:$url")
                // Recording the URL here, rather than at load time, keeps isTicketPage in step
                // with redirects and in-page navigation.
                currentUrl = url

                Log.i(logTag, "MODEL:" + Build.MODEL)
                Log.i(logTag, "MANUFACTURER:" + Build.MANUFACTURER)
                val cookieStr = CookieManager.getInstance().getCookie(url)
                cookieStr?.let {
                    // The WebView's cookies for this URL are copied into app storage under the
                    // session cookie name after each page finishes.
                    SessionCookies.saveCookie(context!!.applicationContext, SessionCookies.sessionCookieName, it)
                    Log.i(logTag, "cookie saved")
                } ?: Log.w(logTag, "cookie is null,please check it.")
                view?.let {
                    if (it.canGoBack()) {
                        Log.i(logTag,"it.canGoBack()")
                        backView?.let {
                            it.visibility=View.VISIBLE
                            // The listener is attached again here because the else branch clears
                            // it, so a hidden back control cannot receive clicks.
                            it.setOnClickListener(this@BaseWebViewDialogController)
                        }
                    }else{
                        Log.i(logTag,"!it.canGoBack()")
                        backView?.let {
                            it.visibility=View.INVISIBLE
                            it.setOnClickListener(null)
                        }
                    }
                }
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                // 仅仅针对主页面的错误统一处理展示
                if (request.isForMainFrame) {
                    // Blanking the frame removes the browser's own error page; only main-frame
                    // failures get here, so a failed image or script leaves the page shown.
                    view.loadUrl("about:blank")
                    showErrorView()
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                Log.i(logTag,"SDK_INT:"+Build.VERSION.SDK_INT)
                return super.shouldOverrideUrlLoading(view, url)
            }
        })

        webView?.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // At 100 the bar is hidden; for any lower value it is shown again if hidden. For
                // example, 40 shows the bar at 40, and 100 then sets it to GONE.
                if (newProgress == 100) {
                    progressBar?.let {
                        it.visibility = View.GONE
                    }
                } else {
                    if (progressBar != null && progressBar!!.visibility == View.GONE) {
                        progressBar?.let {
                            it.visibility = View.VISIBLE
                        }
                    }
                    progressBar?.let {
                        it.progress = newProgress
                    }
                }
                super.onProgressChanged(view, newProgress)
            }
        })


        setupListeners()

        loadPage(type)

    }

    /*abstract method*/
    /** 创建可视化布局 )  */
    abstract fun createRootLayout(): RelativeLayout

    /** 创建webview  */
    abstract fun createWebView(): WebView

    /** 创建进度条  */
    abstract fun createProgressBar(): ProgressBar

    /** 创建错误布局 )  */
    abstract fun createErrorLayout(): RelativeLayout

    /** 创建刷新button,错误布局中的  */
    abstract fun createReloadButton(): Button

    /** 创建关闭视图  */
    abstract fun createCloseView(): View

    abstract fun createBackView(): View

    abstract fun createTitleView(): TextView

    /** 创建loading视图  */
    abstract fun createLoadingView(): View

    /** 创建监听  */
    abstract fun setupListeners()

    abstract fun onDialogClosed()

    abstract fun isAutoLogin(): Boolean

    abstract fun closeTicketPage()

    abstract fun onCloseRequested()

    /*label*/
    fun showWebView() {
        webView?.visibility = View.VISIBLE
        errorLayout?.visibility = View.GONE
    }

    fun showErrorView() {
        webView?.visibility = View.GONE
        errorLayout?.visibility = View.VISIBLE
    }


    private fun isTicketPage():Boolean{
        // A null URL gives null == true, which is false, so nothing counts as a ticket page before
        // the first page finishes.
        return currentUrl?.contains("cs-ticket")==true
    }

    override fun onBackPressed() {
        // cs-ticket 页面的返回交由 closeTicketPage() 处理
        if (webView!!.canGoBack() && isTicketPage()) {
            // The ticket-page check comes first: on a cs-ticket page with history, the subclass
            // decides what back means instead of WebView history.
            closeTicketPage()
        } else if (webView!!.canGoBack()) {
            webView!!.goBack()
        } else {
            // With no WebView history, the default handling runs and the dialog is cancelled.
            super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        // 关闭按钮
        if (v == closeView) {
            // onCloseRequested runs while the dialog is still showing and onDialogClosed runs
            // after dismiss, so subclasses can act before and after closing.
            onCloseRequested()
            this.dismiss()
            onDialogClosed()
        }

        if (v==backView){
            Log.d(logTag,"v == back")
            if (isTicketPage()){
                closeTicketPage()
            }else{
                // This branch is reached only when onPageFinished has made the back control
                // visible and clickable, which requires canGoBack to be true.
                webView!!.goBack()
            }
        }

        if (v == reloadButton) {
            // Reload runs the full token request again with the stored type, rather than reloading
            // the current URL.
            loadPage(type)
        }

    }

    /*页面重新加载*/
    fun loadPage(type: TSHType?) {
        // The game id is read once, before the request, and is carried in the listener to build
        // the URL.
        val currentGameId = TSHCompactProxyManager.sharedInstance().getTSHCompactProxy()?.gameId

        loadingView?.let {
            it.visibility = View.VISIBLE
        }
        // If no compact proxy is available, no token request is made and the loading view stays
        // visible.
        TSHCompactProxyManager.sharedInstance().getTSHCompactProxy()?.getSSOTokenForWeb(SsoTokenListener(type,currentGameId))
    }

    /**
     * This is an inner class, so the callback can reach the dialog's views, extraHeaders, ticketId
     * and isAutoLogin.
     */
    inner class SsoTokenListener(private val type: TSHType?,private val gameId:String?):IGGSSOTokenCompatProxy.IGGGetWebSSOTokenListener {
        override fun onComplete(exception: IGGException, ssoToken: String?) {
            hostActivity?.runOnUiThread(Runnable {
                loadingView?.let {
                    it.visibility = View.GONE
                }

                // A token error is only logged; the URL is still built, with whatever ssoToken was
                // returned.
                if (exception.isOccurred) {
                    Log.e(logTag, "get web sso token error." + exception.baseErrorCode)
                }

                // TICKETS, LIST and TICKET_DETAIL each pick a builder; any other type, including
                // null, falls through to the repayment URL.
                val url: String = if (TSHType.TICKETS == type) {
                    TicketUrlBuilder.buildServiceUrl(context, gameId, ssoToken, isAutoLogin())
                } else if (TSHType.LIST == type) {
                    TicketUrlBuilder.buildListUrl(context, gameId, ssoToken, isAutoLogin())
                } else if (TSHType.TICKET_DETAIL == type) {
                    // Only the detail page uses the ticket id set by updateTicketId.
                    TicketUrlBuilder.buildDetailUrl(context, gameId, ssoToken, isAutoLogin(), ticketId)
                } else {
                    TicketUrlBuilder.buildRepaymentUrl(context, gameId, ssoToken, isAutoLogin())
                }
                Log.d(logTag, "web url built for type:$type")
                // The web view is shown and the error layout hidden before the load, so a reload
                // started from the error layout brings the page back.
                showWebView()
                webView?.loadUrl(url, extraHeaders)

            })
        }

    }

    /** JS交互  */
    fun registerJsHandler(jsHandler: JsHandler) {
        // Interfaces are added only above API 17. The handler is exposed to page scripts under the
        // name from methodName(), and it is added only if setupViews has already created the
        // WebView.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView?.addJavascriptInterface(jsHandler, jsHandler.methodName())
        }

    }
}
