/*
 * Shows web content in a full-screen dialog with a native header (back, close and title), a
 * progress bar, and an error panel with a reload button. The host activity must be set with
 * setHostActivity before the dialog is shown, because onCreate reads it through topHeight and when
 * it builds the JavaScript handler. onCreate inflates the layout, sizes the top bar, and calls
 * init(), which binds the views, configures the WebView and its clients, applies the theme and
 * calls the subclass's load(). After init() returns, onCreate attaches the JavaScript handler,
 * registers the two EventHub actions and adds a keyboard listener. onDestroy undoes those
 * registrations, but it is not a Dialog callback, so the owner must call it.
 */
package com.garbelix.operations.base

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.garbelix.operations.OperationsSDK
import com.garbelix.operations.sdk.R
import com.garbelix.operations.service.upload.UploadFileManager
import com.garbelix.operations.utils.AndroidBug5497Workaround
import com.garbelix.operations.utils.EventHub
import com.garbelix.operations.utils.KeyboardUtils
import com.garbelix.operations.utils.LogUtils
import com.garbelix.operations.utils.NotchScreenUtils
import com.garbelix.operations.utils.TSH_SESSION
import com.garbelix.operations.utils.dpTopx
import com.garbelix.operations.utils.generate
import com.garbelix.operations.utils.saveCookie
import com.garbelix.photoselector.util.ImageLoaderHelper
import com.garbelix.tsh.base.TSHybridDialogSingleton
import org.json.JSONObject

abstract class BaseWebViewDialog : Dialog, View.OnClickListener, IJavaScriptOperationListener,
    EventHub.OnEventListener {

    var webView: WebView? = null
    var close: View? = null
    var back: View? = null
    var progress: ProgressBar? = null
    var loadingView: View? = null
    var errorView: RelativeLayout? = null
    var reloadOp: Button? = null
    var titleView: TextView? = null
    var host: Activity? = null
    var currentURL: String? = null
    /**
     * Stays null unless setConfig runs before init(); each null field falls back to the default in
     * initializeViewsTheme.
     */
    private var config: Config? = null

    companion object {
        var TAG = "BaseWebViewDialog"
            private set

        /**
         * A null field means the built-in back icon, the built-in close icon or the "#333333"
         * header colour is used.
         */
        open class Config{
            var backBtnBackground: Int? = null
            var exitBtnBackground: Int? = null
            var headerBackgroundColor: String? = null
        }
    }

    var jsHandler: JavaScriptHandlerImpl? = null

    var keyboardUtils: KeyboardUtils? = null

    constructor(context: Context) : super(context, R.style.FullScreen)

    constructor(context: Context, theme: Int) : super(context, theme)

    constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener
    ) : super(context, cancelable, cancelListener)

    val commonHeaders = HashMap<String, String>()

    fun setHostActivity(activity: Activity) {
        host = activity
    }

    open fun setConfig(config: Config) {
        this.config = config
    }

    abstract fun load()

    abstract fun reLoad()

    /**
     * The view lookups must run before the early return, because onClick, showErrorView and the
     * header callbacks compare against or change these fields even when no WebView is found.
     */
    open fun init() {
        webView = findWebview()
        progress = findProgressBar()
        errorView = findErrorView()
        errorView?.visibility = View.GONE
        reloadOp = findReloadOp()
        reloadOp?.setOnClickListener(this)
        close = findClose()
        close?.setOnClickListener(this)
        back = findBack()
        back?.setOnClickListener(this)
        // Starts hidden; onPageFinished shows it only once the WebView has history to go back to.
        back?.visibility = View.INVISIBLE
        loadingView = findLoadingView()
        titleView = findTitle()
        if (webView == null) {
            return
        }

        ImageLoaderHelper.initImageLoader(context)
        AndroidBug5497Workaround.assistDialog(this)

        val settings = webView!!.settings
        settings.javaScriptEnabled = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // HTTPS pages may not load HTTP resources.
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        settings.savePassword = false
        settings.domStorageEnabled = true
        settings.saveFormData = false
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

        // The user agent is replaced as a whole by generate(context) rather than appended to.
        settings.userAgentString = generate(context)

        webView?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                LogUtils.i(TAG, "url:$url")

                // Only finished loads update currentURL, so it still holds the previous page while
                // a new one is loading.
                currentURL = url

                // 打印手机型号、品牌
                LogUtils.i(TAG, "MODEL:" + Build.MODEL)
                LogUtils.i(TAG, "MANUFACTURER:" + Build.MANUFACTURER)


                // The cookie for the finished URL is copied into app storage under the TSH_SESSION
                // key; a page that sets no cookie only produces a warning.
                val cookie = CookieManager.getInstance().getCookie(url)
                if (cookie != null) {
                    val context = this@BaseWebViewDialog.context.applicationContext
                    saveCookie(context, TSH_SESSION, cookie)
                    LogUtils.i(TAG, "cookie saved")
                } else {
                    LogUtils.w(TAG, "cookie is null,please check it.")
                }

                // The back button's visibility and listener follow the WebView history after each
                // page load, so a tap on back can only reach onClick when there is history.
                if (view != null) {
                    if (view.canGoBack()) {
                        LogUtils.i(TAG, "it.canGoBack()")
                        back?.visibility = View.VISIBLE
                        back?.setOnClickListener(this@BaseWebViewDialog)
                    } else {
                        LogUtils.i(TAG, "!it.canGoBack()")
                        back?.visibility = View.INVISIBLE
                        back?.setOnClickListener(null)
                    }
                }
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                super.onReceivedError(view, request, error)
                // Only main-frame failures swap in a blank page and show the error panel; failed
                // images or scripts leave the page as it is.
                if (request.isForMainFrame) {
                    view.loadUrl("about:blank")
                    showErrorView()
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                LogUtils.i(TAG, "SDK_INT:" + Build.VERSION.SDK_INT)
                return super.shouldOverrideUrlLoading(view, url)
            }

        }
        webView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {

                // 100 hides the bar, and any lower value shows it again. For example, a second
                // load that reports 10 after a finished 100 makes the bar visible and sets it to
                // 10.
                if (newProgress == 100) {
                    progress?.visibility = View.GONE
                } else {
                    if (progress?.visibility == View.GONE) {
                        progress?.visibility = View.VISIBLE
                    }
                    progress?.progress = newProgress
                }
                super.onProgressChanged(view, newProgress)
            }
        }


        // Must run after the view lookups, because it sets reloadOp's background.
        initializeViewsTheme()

        // load() runs inside init(), so the page starts loading before onCreate attaches
        // jsHandler.
        load()
    }

    fun initializeViewsTheme() {
        // The icons are found again by ID rather than through back and close.
        findViewById<ImageView>(R.id.iv_back_content)!!.setImageResource(config?.backBtnBackground ?: R.drawable.ops_a_icon_back)
        findViewById<ImageView>(R.id.iv_close)!!.setImageResource(config?.exitBtnBackground ?: R.drawable.ops_a_icon_back_to_game)

        // Color.parseColor throws on an unparsable string, and nothing here catches it, so a bad
        // headerBackgroundColor makes init() throw before load().
        val colorValue = config?.headerBackgroundColor ?: "#333333"
        findViewById<RelativeLayout>(R.id.rl_header)!!.setBackgroundColor(Color.parseColor(colorValue))
        findViewById<View>(R.id.view_top_bar)!!.setBackgroundColor(Color.parseColor(colorValue))
        reloadOp?.setBackgroundColor(Color.parseColor(colorValue))
    }

    /**
     * Chooses who handles back navigation: true sends it to the page through onPreBack, and false
     * uses the WebView's own history.
     */
    open fun canGoBack(): Boolean {
        return true
    }

    /**
     * With history and canGoBack() true, the page handles back through jsHandler. With history and
     * canGoBack() false, the WebView goes back a page. Without history, the dialog handles back in
     * the default way.
     */
    override fun onBackPressed() {
        if (webView!!.canGoBack() && canGoBack()) {
            onPreBack()
        } else {
            if (webView!!.canGoBack()) {
                webView!!.goBack()
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * Separate if checks are used, but each view is a different widget, so at most one branch runs
     * per click.
     */
    override fun onClick(v: View?) {
        if (v === close) {
            close()
        }
        if (v === back) {
            LogUtils.d(TAG, "v == back")
            if (canGoBack()) {
                onPreBack()
            } else {
                // No history check is needed, because onPageFinished only attaches this listener
                // to back when the WebView can go back.
                webView!!.goBack()
            }
        }
        if (v === reloadOp) {
            reLoad()
        }
    }

    /**
     * The order matters: the page and upload state are cleared before dismiss(), and subclasses
     * get onPostClose only after the dialog is gone.
     */
    open fun close() {
        onPreClose()
        this.dismiss()
        onPostClose()
    }

    // 优先使用刘海屏的高度，否则使用 1dp
    val topHeight: Int
        get() {
            // A result of -1 means no notch height is available, and 1dp is used instead. Both
            // branches need host to be set.
            val height = NotchScreenUtils.getNotchScreeHeigth(host!!)
            return if (-1 != height) {
                height
            } else dpTopx(1F, host!!)

        }

    /**
     * Only the top padding changes; the other three sides keep their current values.
     */
    fun setViewPaddingTop(view: View) {
        view.setPadding(
            view.paddingLeft,
            topHeight,
            view.paddingRight,
            view.paddingBottom
        )
    }

    /**
     * Hands back navigation to the page through the JavaScript handler, so nothing happens if
     * jsHandler has not been created yet.
     */
    open fun onPreBack() {
        LogUtils.d(TAG, "onPreBack")

        jsHandler?.goBack()
    }

    /**
     * Chat and upload state are cleared before the page is told it is closing.
     */
    open fun onPreClose() {

        jsHandler?.clearChatList()

        UploadFileManager.sharedInstance().clear()

        jsHandler?.onClose()
    }

    open fun onPostClose() {
    }

    /**
     * Called from JavaScript, so the work is posted to the UI thread. A null target and any target
     * other than "TSH" or "LiveChat" do nothing, and mode is not read here.
     */
    override fun onTurnTo(target: String?, mode: Int) {
        val activity = host
        if (activity == null) {
            LogUtils.e(TAG, "host activity is null.")
            return
        }
        activity.runOnUiThread {

            if (target == null) {
                return@runOnUiThread
            }
            if ("TSH" == target) {

                // A configuration flag decides whether "TSH" opens the hybrid dialog singleton's
                // panel or the ticket service's panel.
                if (RunningTimeConfiguration.getInstance().isTSHDialogModel){
                    TSHybridDialogSingleton.get().showPanel(host!!)
                } else{
                    OperationsSDK.sharedInstance().ticketService().showPanel(host!!)
                }
            } else if ("LiveChat" == target) {
                OperationsSDK.sharedInstance().liveChat().showPanel(host)
            }
        }
    }


    override fun onSetTitle(title: String?) {
        host!!.runOnUiThread {
            if (title != null) {
                titleView!!.text = title
            }
        }
    }

    /**
     * Each parse has its own try, so a bad colour is logged twice and leaves both bars unchanged,
     * unlike the uncaught parse in initializeViewsTheme.
     */
    override fun onSetNavBarBackGround(color: String?) {

        host!!.runOnUiThread {
            if (color != null) {
                val titleBar = findViewById<RelativeLayout>(R.id.rl_header)!!
                try {
                    val colorInt = Color.parseColor(color)
                    titleBar.setBackgroundColor(colorInt)
                } catch (e: Exception) {
                    LogUtils.e(TAG, "", e)
                }

                val topBar = findViewById<View>(R.id.view_top_bar)!!
                try {
                    val colorInt = Color.parseColor(color)
                    topBar.setBackgroundColor(colorInt)
                } catch (e: Exception) {
                    LogUtils.e(TAG, "", e)
                }
            }
        }
    }

    override fun setNavBarCloseButton(hidden: Boolean) {
        host!!.runOnUiThread {
            if (close != null) {
                // INVISIBLE keeps the button's layout space, so the header does not shift; the
                // clickable flag is switched together with visibility.
                if (hidden) {
                    close!!.visibility = View.INVISIBLE
                    close!!.isClickable = false
                } else {
                    close!!.visibility = View.VISIBLE
                    close!!.isClickable = true
                }

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.d(TAG, "TSHybridWebViewController onCreate")
        // Must run before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.ops_a_activity_web)


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val decorView = window?.decorView
            // These flags let content draw under the status bar; the top bar sized next to
            // topHeight takes up that space.
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView?.systemUiVisibility = option
        }

        val topBarView = findViewById<View>(R.id.view_top_bar)!!
        val layoutParams = topBarView.layoutParams
        layoutParams.height = topHeight
        topBarView.layoutParams = layoutParams

        init()

        // Both host and webView are non-null asserted here, so a missing host or WebView view
        // throws at this point.
        this.jsHandler = JavaScriptHandlerImpl(host!!, webView!!, this@BaseWebViewDialog)
        registerJavaScriptHandler(jsHandler!!)

        // EventHub listeners are keyed by action name; onDestroy removes them by the same names.
        EventHub.register("ACTION_TSH_NOTIFICATION", this)
        EventHub.register("ACTION_PANEL_CLOSE", this)

        keyboardUtils = KeyboardUtils(host)
        keyboardUtils!!.addOnSoftKeyBoardVisibleListener(object : KeyboardUtils.KeyboardListener {
            override fun onKeyboardVisible(isVisible: Boolean, height: Int) {
                jsHandler?.onKeyboardVisible(isVisible, height)
            }
        })
    }

    /**
     * Each find method non-null asserts its lookup, so a layout without that ID throws rather than
     * returning null.
     */
    fun findWebview(): WebView {
        return findViewById<WebView>(R.id.wv_tsh)!!
    }

    fun findTitle(): TextView {
        return findViewById<TextView>(R.id.tv_title)!!
    }


    fun findProgressBar(): ProgressBar {
        return findViewById<ProgressBar>(R.id.pb_web_content_load_progress)!!
    }

    fun findLoadingView(): View {
        return findViewById<View>(R.id.rl_loading)!!
    }

    fun findErrorView(): RelativeLayout {
        return findViewById<RelativeLayout>(R.id.rl_load_error)!!
    }

    fun findReloadOp(): Button {
        return findViewById<Button>(R.id.bt_reload)!!
    }

    fun findClose(): View {
        return findViewById<View>(R.id.iv_close)!!
    }

    fun findBack(): View {
        return findViewById<View>(R.id.iv_back_content)!!
    }

    fun findRootView(): RelativeLayout {
        return findViewById<RelativeLayout>(R.id.rl_root_content_view)!!
    }

    fun showErrorView() {
        webView?.visibility = View.GONE
        errorView?.visibility = View.VISIBLE
    }

    fun showWebView() {
        webView?.visibility = View.VISIBLE
        errorView?.visibility = View.GONE
    }

    /**
     * Blanks the page before dropping the reference, so scripts on the loaded page stop running.
     */
    open fun onDestroy() {
        EventHub.unRegister("ACTION_TSH_NOTIFICATION")
        EventHub.unRegister("ACTION_PANEL_CLOSE")

        if (keyboardUtils != null) {
            keyboardUtils!!.removeOnSoftKeyBoardVisibleListener()
        }
        if (webView != null) {
            webView!!.loadUrl("about:blank")
            webView = null
        }
    }

    override fun onReceive(action: String, data: String?): Boolean {
        // Logs with BaseWebActivity's TAG rather than this class's TAG.
        LogUtils.d(BaseWebActivity.TAG, "onReceive Event:$action")
        if ("ACTION_TSH_NOTIFICATION" == action) {
            host!!.runOnUiThread {
                if (webView != null) {
                    // 参数作为 JS 字符串字面量转义后传入
                    webView!!.loadUrl("javascript:confirmNewReply(" + JSONObject.quote(data.toString()) + ")")
                }
            }
            return true

        } else {
            if ("ACTION_PANEL_CLOSE" == action) {
                host!!.runOnUiThread { this@BaseWebViewDialog.onCloseView() }
            }
        }
        // Every action, known or not, is reported as handled.
        return true
    }

    override fun onCloseView() {
        LogUtils.i(TAG, "onCloseView")
        // onCloseView can be called from JavaScript, so close() is posted to the UI thread even
        // when the caller is already on it.
        host!!.runOnUiThread { this@BaseWebViewDialog.close() }
    }

    fun registerJavaScriptHandler(javaScriptHandler: IJavaScriptHandler) {
        // On API 17 and below, no JavaScript interface is added, so the page gets no bridge
        // object.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return
        }

        if (webView != null) {
            // The page sees the handler as a global object named by methodName().
            webView!!.addJavascriptInterface(javaScriptHandler, javaScriptHandler.methodName())
        }
    }
}
