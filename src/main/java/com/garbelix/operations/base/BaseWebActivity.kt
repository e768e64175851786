/*
 * Hosts a web page in a WebView under a native header with back, close and title controls, a
 * progress bar, and an error view with a reload button. onCreate sets up the window and sizes the
 * top bar to the notch or status-bar height. It then runs init, which finds the views, configures
 * the WebView, applies intent extras through parseIntent and initView, and calls the subclass's
 * load; afterwards it builds the JavaScriptHandlerImpl, exposes it to the page and registers two
 * EventHub events. Page callbacks keep the back button, progress bar, cookies and error view in
 * step, and close and back go through onPreClose and onPreBack. Subclasses supply load, reLoad,
 * getSessionName and canGoBack.
 */
package com.garbelix.operations.base

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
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
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.RequiresApi

import com.garbelix.operations.OperationsSDK
import com.garbelix.operations.sdk.R
import com.garbelix.operations.service.upload.UploadFileManager
import com.garbelix.operations.utils.AndroidBug5497Workaround
import com.garbelix.operations.utils.EventHub
import com.garbelix.operations.utils.KeyboardStatusDetector
import com.garbelix.operations.utils.KeyboardUtils
import com.garbelix.operations.utils.KeyboardVisibilityListener
import com.garbelix.operations.utils.LogUtils
import com.garbelix.operations.utils.NotchScreenUtils
import com.garbelix.operations.utils.generate
import com.garbelix.photoselector.util.ImageLoaderHelper
import com.garbelix.tsh.base.TSHybridDialogSingleton

import org.json.JSONObject

import java.util.HashMap

/**
 * Listens for its own header clicks, keyboard changes from keyboardStatusDetector, EventHub
 * events, and operations from JavaScriptHandlerImpl, which receives this activity as its listener;
 * those operation callbacks post their work with runOnUiThread.
 */
abstract class BaseWebActivity : Activity(), View.OnClickListener, KeyboardVisibilityListener,
    EventHub.OnEventListener, IJavaScriptOperationListener {

    companion object {
        val TAG = "BaseWebActivity"

        /**
         * Int drawable resource id for the back icon; a missing extra or 0 falls back to the
         * default icon.
         */
        const val KEY_BACK_BTN_ICON = "BACK_BTN_ICON"

        const val KEY_EXIT_BTN_ICON = "EXIT_BTN_ICON"

        /**
         * Colour string handed to Color.parseColor, such as "#333333"; null or empty uses that
         * default.
         */
        const val KEY_HEADER_BACKGROUND_COLOR = "HEADER_BACKGROUND_COLOR"

        const val KEY_PAGE_URL_WILL_FORWARDING = "KEY_PAGE_URL_WILL_FORWARDING"
    }

    /**
     * Set to null in onDestroy, which is why most callers use safe calls and do nothing after
     * destruction.
     */
    var webView: WebView? = null
    var currentURL: String? = null
    var progress: ProgressBar? = null
    var close: View? = null
    var back: View? = null
    var loadingView: View? = null
    var errorView: RelativeLayout? = null
    var reloadOp: Button? = null
    var titleView: TextView? = null
    var jsHandler: JavaScriptHandlerImpl? = null
    var keyboardUtils: KeyboardUtils? = null
    /**
     * Set by the reload button and consumed by the next doUpdateVisitedHistory, so it clears
     * history exactly once per reload.
     */
    var needClearHistory: Boolean = false

    /**
     * Registered only on OnePlus devices, and only after a page finishes loading; released in
     * onDestroy.
     */
    var keyboardStatusDetector =
        KeyboardStatusDetector()

    val commonHeaders = HashMap<String, String>()

    /**
     * Called after the reload button sets needClearHistory and shows the WebView again.
     */
    abstract fun reLoad()
    /**
     * Called once at the end of init, after the views and intent styling are in place.
     */
    abstract fun load()
    /**
     * Key under which saveCookie stores the page's cookies.
     */
    abstract fun getSessionName(): String

    /**
     * Hook called from the WebViewClient once currentURL has been updated for the finished page.
     */
    open fun onPageFinished(url: String?) {}

    /**
     * Replaces only the top padding with getTopHeight, so content starts below the status bar or
     * notch.
     */
    open fun setViewPaddingTop(view: View) {
        // add padding
        view.setPadding(
            view.paddingLeft,
            getTopHeight(),
            view.paddingRight,
            view.paddingBottom
        )
    }

    /**
     * On API 21 and up it makes the status bar colour transparent; on 19 and 20 it sets the
     * translucent-status flag; on older versions it does nothing.
     */
    open fun setTransparentForWindow(activity: Activity) {
        LogUtils.d(TAG, "Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.window.setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )
        }
    }

    /**
     * Each find method expects its id in ops_a_activity_web and throws on a missing view; a
     * subclass with another layout overrides them.
     */
    open fun findWebview(): WebView {
        return findViewById<View>(R.id.wv_tsh)!! as WebView
    }

    open fun findProgressBar(): ProgressBar {
        return findViewById<View>(R.id.pb_web_content_load_progress)!! as ProgressBar
    }

    open fun findLoadingView(): View {
        return findViewById<View>(R.id.rl_loading)!!
    }

    open fun findErrorView(): RelativeLayout {
        return findViewById<View>(R.id.rl_load_error)!! as RelativeLayout
    }

    open fun findRootView(): RelativeLayout {
        return findViewById<View>(R.id.rl_root_content_view)!! as RelativeLayout
    }

    open fun findClose(): View {
        return findViewById<View>(R.id.iv_close)!!
    }

    open fun findBack(): View {
        return findViewById<View>(R.id.iv_back_content)!!
    }

    open fun findTitle(): TextView {
        return findViewById<View>(R.id.tv_title)!! as TextView
    }

    open fun findReloadOp(): Button {
        return findViewById<View>(R.id.bt_reload)!! as Button
    }

    /**
     * Views are looked up before the clients are attached, because the callbacks touch back and
     * progress. The back button stays invisible until the WebView reports history.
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
        back?.visibility = View.INVISIBLE

        loadingView = findLoadingView()

        titleView = findTitle()

        if (webView == null) return

        ImageLoaderHelper.initImageLoader(this)
        AndroidBug5497Workaround.assistActivity(this)

        //webview配置
        webView?.apply {

            settings.apply {

                // Needed for the page to call the interface added in registerJavaScriptHandler.
                javaScriptEnabled = true

                //不加载混合内容
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                }

                //不保存密码
                savePassword = false

                //允许WebView javascript获取DomStorage
                domStorageEnabled = true

                saveFormData = false

                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

                // User agent comes from generate for this activity and replaces the WebView
                // default.
                userAgentString = generate(this@BaseWebActivity)

            }

            webViewClient = object : WebViewClient() {

                override fun doUpdateVisitedHistory(
                    view: WebView?,
                    url: String?,
                    isReload: Boolean
                ) {
                    super.doUpdateVisitedHistory(view, url, isReload)

                    // Runs after the reloaded page has entered history, so clearing here drops the
                    // earlier entries, including an about:blank from an earlier error, and back no
                    // longer returns to them.
                    if (needClearHistory) {
                        LogUtils.i(TAG, "doUpdateVisitedHistory clearHistory")
                        needClearHistory = false
                        webView?.clearHistory()
                    }
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    LogUtils.i(TAG, "url:$url")

                    currentURL = url

                    // Calls the activity's one-argument hook, not this two-argument override, so
                    // there is no recursion.
                    onPageFinished(url)

                    LogUtils.d(TAG, "MODEL:" + Build.MODEL)
                    LogUtils.d(TAG, "MANUFACTURER:" + Build.MANUFACTURER)
                    if (TextUtils.equals("OnePlus", Build.MANUFACTURER)) {
                        keyboardStatusDetector.setVisibilityListener(this@BaseWebActivity)
                        keyboardStatusDetector.registerActivity(this@BaseWebActivity)
                    }

                    // Reads the cookie string WebView holds for the finished url; when there is
                    // none, only a log line is written.
                    CookieManager.getInstance().getCookie(url)?.let {
                        LogUtils.d(TAG, "cookie received")
                        saveCookie(it)
                    } ?: LogUtils.d(TAG, "cookie is null,please check it.")

                    // On API 20 and below the back button is synced here; newer versions sync it
                    // from onProgressChanged.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH && view != null) {
                        if (view.canGoBack()) {
                            LogUtils.d(TAG, "it.canGoBack()")
                            back?.visibility = View.VISIBLE
                            back?.setOnClickListener(this@BaseWebActivity)
                        } else {
                            LogUtils.d(TAG, "!it.canGoBack()")
                            back?.visibility = View.INVISIBLE
                            back?.setOnClickListener(null)
                        }
                    }
                }

                // Only main-frame failures swap in about:blank and the error view; a failed image
                // or script only logs and leaves the page shown.
                override fun onReceivedError(
                    view: WebView,
                    request: WebResourceRequest,
                    error: WebResourceError
                ) {
                    super.onReceivedError(view, request, error)

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        LogUtils.e(TAG, "onReceivedError:" + error.errorCode + ";" + error.description)
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (request.isForMainFrame) {
                            view.loadUrl("about:blank")
                            showErrorView()
                        }
                    }
                }

                // Defers to the default, which returns false, so the WebView loads every URL
                // itself.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

                    LogUtils.d(TAG, "SDK_INT:" + Build.VERSION.SDK_INT)
                    LogUtils.d(TAG, "shouldOverrideUrlLoading url:$url")

                    return super.shouldOverrideUrlLoading(view, url)
                }

            }

            webChromeClient = object : WebChromeClient() {

                // Logs only below API 15; on other versions console output is logged by the
                // ConsoleMessage overload below.
                override fun onConsoleMessage(message: String?, lineNumber: Int, sourceID: String?) {

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        LogUtils.d(TAG, "console msg: $message")
                    }

                    super.onConsoleMessage(message, lineNumber, sourceID)
                }

                override fun onProgressChanged(view: WebView, newProgress: Int) {

                    // For example, 40 shows the bar at 40, and 100 hides it until the next load
                    // reports less than 100.
                    if (newProgress == 100) {
                        this@BaseWebActivity.progress?.visibility = View.GONE
                    } else {
                        if (this@BaseWebActivity.progress != null && this@BaseWebActivity.progress?.visibility == View.GONE) {
                            this@BaseWebActivity.progress?.visibility = View.VISIBLE
                        }
                        this@BaseWebActivity.progress?.progress = newProgress
                    }

                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                        // Every update above 70 on API 21 and up re-checks history, so the back
                        // button appears once the new page is mostly loaded, for example at 80.
                        if (newProgress > 70) {

                            if (view.canGoBack()) {
                                LogUtils.d(TAG, "it.canGoBack()")
                                back?.visibility = View.VISIBLE
                                back?.setOnClickListener(this@BaseWebActivity)
                            } else {
                                LogUtils.d(TAG, "!it.canGoBack()")
                                back?.visibility = View.INVISIBLE
                                back?.setOnClickListener(null)
                            }
                        }
                    }

                    super.onProgressChanged(view, newProgress)
                }

                override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {

                    LogUtils.d(TAG, "console msg:" + consoleMessage?.message())
                    return super.onConsoleMessage(consoleMessage)
                }
            }
        }

        // true marks the first parse, done during init; onNewIntent passes false.
        parseIntent(true, intent)
        load()
    }

    /**
     * Icon ids resolve as extra, then default for null intent, missing extra or 0. For example,
     * KEY_BACK_BTN_ICON = 0 gives ops_a_icon_back. The header, top bar and reload button all share
     * one colour.
     */
    open fun initView(openView: Boolean, intent: Intent?) {

        findViewById<View>(R.id.iv_back_content)!!.apply {
            val defResId = R.drawable.ops_a_icon_back
            val resId: Int = (intent?.getIntExtra(
                KEY_BACK_BTN_ICON,
                defResId
            ) ?: defResId).takeIf { it != 0 } ?: defResId

            (this as ImageView).setImageResource(resId)

        }

        findViewById<View>(R.id.iv_close)!!.apply {
            val defResId = R.drawable.ops_a_icon_back_to_game
            val resId: Int = (intent?.getIntExtra(
                KEY_EXIT_BTN_ICON,
                defResId
            ) ?: defResId).takeIf { it != 0 } ?: defResId

            (this as ImageView).setImageResource(resId)
        }

        val colorDefault = "#333333"
        var color = intent?.getStringExtra(KEY_HEADER_BACKGROUND_COLOR) ?: colorDefault

        if (TextUtils.isEmpty(color)) {
            color = colorDefault
        }

        findViewById<RelativeLayout>(R.id.rl_header)!!.setBackgroundColor(Color.parseColor(color))
        findViewById<View>(R.id.view_top_bar)!!.setBackgroundColor(Color.parseColor(color))

        reloadOp?.setBackgroundColor(Color.parseColor(color))

    }

    /**
     * Results are forwarded so the JavaScript handler can finish requests it started.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        jsHandler?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * With WebView history and canGoBack true, the page script handles back. With history alone,
     * the WebView goes back after leaving the error view. With no history, the activity's default
     * back runs.
     */
    override fun onBackPressed() {
        if (webView?.canGoBack()!! && canGoBack()) {
            onPreBack()
        } else {
            if (webView?.canGoBack()!!) {
                showWebView()
                webView!!.goBack()
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * Close runs onPreClose before finish. Back leaves the error view, then defers to the page
     * script or WebView history. Reload flags history for clearing, shows the WebView and calls
     * reLoad.
     */
    override fun onClick(v: View?) {

        if (v == close) {
            onPreClose()
            finish()
        }

        if (v == back) {

            LogUtils.d(TAG, "v == back")

            showWebView()

            if (canGoBack()) {
                onPreBack()
            } else {
                webView!!.goBack()
            }
        }

        if (v == reloadOp) {
            //需要清理下历史栈，不需要回滚
            needClearHistory = true
            showWebView()
            reLoad()
        }
    }

    /**
     * Wrapped in runOnUiThread so callers on other threads can close the activity.
     */
    override fun onCloseView() {

        LogUtils.i(TAG, "onCloseView")

        runOnUiThread {
            onPreClose()
            finish()
        }

    }

    /**
     * requestWindowFeature must come before setContentView. On adaptive notch screens the layout
     * extends under the status bar, so the top bar is sized to cover it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LogUtils.d(TAG, "onCreate")

        // hide title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.ops_a_activity_web)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (NotchScreenUtils.isAdaptiveNotchScreen) {
                this.window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
        }

        setTransparentForWindow(this)

        // The spacer takes the notch or status-bar height so the header sits just below it.
        findViewById<View>(R.id.view_top_bar)!!.apply {
            layoutParams = layoutParams.apply {
                height = getTopHeight()
            }
        }

        LogUtils.d(TAG, "before init")

        init()

        LogUtils.d(TAG, "after init")

        // Created after init because it needs the WebView that init has found.
        jsHandler = JavaScriptHandlerImpl(this, webView!!, this)

        LogUtils.d(TAG, "after TSHybridJavaScriptHandler")

        jsHandler?.let { registerJavaScriptHandler(it) }

        // These two names match the unRegister calls in onDestroy.
        EventHub.register("ACTION_TSH_NOTIFICATION", this)
        EventHub.register("ACTION_PANEL_CLOSE", this)

        keyboardUtils = KeyboardUtils(this)
        // Keyboard visibility and height go to the JavaScript handler, so the page can react.
        keyboardUtils?.addOnSoftKeyBoardVisibleListener(object : KeyboardUtils.KeyboardListener {

            override fun onKeyboardVisible(visible: Boolean, height: Int) {
                jsHandler?.onKeyboardVisible(visible, height)

            }


        })

    }

    /**
     * A failure posting ACTION_PANEL_CLOSED is only logged, so cleanup still runs. Listeners are
     * removed, jsHandler is cleared, and the WebView loads about:blank before its reference is
     * dropped.
     */
    override fun onDestroy() {
        super.onDestroy()

        LogUtils.i(TAG, "onDestroy")

        try {
            EventHub.postEvent("ACTION_PANEL_CLOSED", getModuleName())
        } catch (e: Exception) {
            LogUtils.e(TAG, "", e)
        }

        keyboardUtils?.removeOnSoftKeyBoardVisibleListener()
        keyboardStatusDetector.destory()
        jsHandler = null

        EventHub.unRegister("ACTION_TSH_NOTIFICATION")
        EventHub.unRegister("ACTION_PANEL_CLOSE")

        if (webView != null) {
            webView?.loadUrl("about:blank")
            webView = null
        }
    }

    /**
     * Re-applies header icons and colour from the new intent without calling init or load again.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        parseIntent(false, intent)
    }

    /**
     * Hands back navigation to the page script through the handler.
     */
    open fun onPreBack() {
        LogUtils.d(TAG, "onPreBack")
        jsHandler?.goBack()
    }

    /**
     * Runs before both close paths finish the activity. It clears the chat list and pending
     * uploads, notifies the handler, then posts ACTION_MODULE_PRE_CLOSE with getModuleName.
     */
    open fun onPreClose() {
        jsHandler?.clearChatList()
        UploadFileManager.sharedInstance().clear()

        jsHandler?.onClose()

        EventHub.postEvent("ACTION_MODULE_PRE_CLOSE", getModuleName())
    }

    /**
     * A notification calls the page's confirmNewReply with the data as a quoted string; a null
     * data becomes the text "null", quoted. For example, a"b is passed as "a\"b". Handled events
     * return true, and any other name returns false.
     */
    override fun onReceive(eventName: String, data: String?): Boolean {

        LogUtils.i(TAG, "onReceive Event:$eventName")

        if ("ACTION_TSH_NOTIFICATION" == eventName) {
            // pass the data as an escaped JavaScript string literal
            runOnUiThread { webView?.loadUrl("javascript:confirmNewReply(" + JSONObject.quote(data.toString()) + ")") }
            return true
        }

        if ("ACTION_PANEL_CLOSE" == eventName) {
            // onCloseView posts again to the UI thread, so closing runs in a later message.
            runOnUiThread { onCloseView() }
            return true
        }

        return false
    }

    /**
     * Results are forwarded to the handler, which owns the permission requests raised by the page.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        jsHandler?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * A null colour is ignored. An unparseable one is logged and leaves that view's previous
     * colour. Unlike initView, it does not touch the reload button.
     */
    override fun onSetNavBarBackGround(color: String?) {
        runOnUiThread {

            color?.let { c ->

                findViewById<RelativeLayout>(R.id.rl_header)!!.apply {
                    try {
                        setBackgroundColor(Color.parseColor(c))
                    } catch (e: Exception) {
                        LogUtils.e(TAG, "", e)
                    }
                }

                findViewById<View>(R.id.view_top_bar)!!.apply {
                    try {
                        setBackgroundColor(Color.parseColor(c))
                    } catch (e: Exception) {
                        LogUtils.e(TAG, "", e)
                    }
                }
            }

        }
    }


    /**
     * A null title leaves the current text unchanged.
     */
    override fun onSetTitle(title: String?) {
        runOnUiThread { title?.let { titleView!!.text = it } }
    }

    /**
     * "TSH" opens the dialog panel or the ticket service panel, chosen by
     * RunningTimeConfiguration. "LiveChat" opens the live chat panel. closeMode 0 also closes this
     * activity after opening, and other targets are ignored.
     */
    override fun onTurnTo(target: String?, closeMode: Int) {
        runOnUiThread {
            target?.let { t ->
                if ("TSH" == t) {
                    if (RunningTimeConfiguration.getInstance().isTSHDialogModel) {
                        TSHybridDialogSingleton.get().showPanel(this@BaseWebActivity)
                        if (closeMode == 0) {
                            onCloseView()
                        }

                    } else {
                        OperationsSDK.sharedInstance().ticketService().showPanel(this@BaseWebActivity)
                        if (closeMode == 0) {
                            onCloseView()
                        }
                    }

                } else if ("LiveChat" == t) {

                    com.garbelix.operations.OperationsSDK.sharedInstance()
                        .liveChat().showPanel(this@BaseWebActivity)

                    if (closeMode == 0) {
                        onCloseView()
                    }
                }
            }
        }
    }

    /**
     * Stays true until the keyboard is first hidden; until then, showing the keyboard never adds a
     * margin.
     */
    var isFirstShowIme = true;

    /**
     * On hide, the root returns to full size with no margin. On show, a margin of imeHeight is
     * added only if the root still reaches rootViewHeight. For example, rootViewHeight 2000,
     * bottom 2000 and imeHeight 800 leave 1200 for content. The local bottom is only logged.
     */
    @RequiresApi(Build.VERSION_CODES.HONEYCOMB)
    override fun onVisibilityChanged(
        keyboardVisible: Boolean,
        rootViewHeight: Int,
        imeHeight: Int
    ) {
        LogUtils.d(TAG, "onVisibilityChanged:" + keyboardVisible);
        if (!keyboardVisible) {
            isFirstShowIme = false;
            findRootView().setLayoutParams(FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        } else {
            var bottom = findRootView()?.bottom;//view 离屏幕的距离
            LogUtils.d(TAG, "findRootView().bottom:" + bottom);
            LogUtils.d(TAG, "findRootView().rootViewHeight:" + rootViewHeight);
            LogUtils.d(TAG, "findRootView().imeHeight:" + imeHeight);
            if (!isFirstShowIme && findRootView()?.bottom == rootViewHeight) {
                bottom = findRootView()?.bottom?.minus(imeHeight)
                LogUtils.d(TAG, "findRootView().newBottom:" + bottom);

                var params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 0, 0, imeHeight);
                findRootView().setLayoutParams(params);
            }
        }
    }

    /**
     * INVISIBLE keeps the button's space in the header, so the title does not shift. Clickability
     * is toggled to match.
     */
    override fun setNavBarCloseButton(hide: Boolean) {
        runOnUiThread {
            findViewById<ImageView>(R.id.iv_close)!!.apply {
                if (hide) {
                    visibility = View.INVISIBLE
                    isClickable = false
                } else {
                    visibility = View.VISIBLE
                    isClickable = true
                }
            }
        }
    }

    /**
     * Subclasses override this to read more extras; by default it only styles the header.
     */
    open fun parseIntent(openView: Boolean, intent: Intent?) {
        initView(openView, intent)
    }

    /**
     * Exposes the handler to page scripts under handler.methodName(), only on API 18 and up; older
     * versions skip it.
     */
    open fun registerJavaScriptHandler(handler: IJavaScriptHandler) {
        LogUtils.d(TAG, "call registerJavaScriptHandler")
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            LogUtils.d(TAG, "did registerJavaScriptHandler")
            webView?.addJavascriptInterface(handler, handler.methodName())
        }
    }

    /**
     * Stores the cookie string under getSessionName using the application context, not the
     * activity.
     */
    open fun saveCookie(cookie: String) {
        com.garbelix.operations.utils.saveCookie(applicationContext, getSessionName(), cookie)
    }

    /**
     * 滚动到顶部
     */
    fun scrollToTop() {
        // Does nothing once onDestroy has cleared jsHandler.
        jsHandler?.scrollToTop()
    }

    /**
     * The notch height wins unless it is -1, in which case the status-bar height is used.
     */
    open fun getTopHeight(): Int {
        var height = NotchScreenUtils.getNotchScreeHeigth(this)
        if (-1 != height) {
            return height
        }
        return NotchScreenUtils.getStatusBarHeight(this)
    }

    /**
     * True sends back presses to the page script via onPreBack instead of WebView history.
     */
    abstract fun canGoBack(): Boolean

    /**
     * Error view and WebView are swapped, so only one of them is shown at a time.
     */
    open fun showErrorView() {
        webView?.visibility = View.GONE
        errorView?.visibility = View.VISIBLE
    }

    open fun showWebView() {
        webView?.visibility = View.VISIBLE
        errorView?.visibility = View.GONE
    }

}
