/*
 * An activity that hosts the customer-service web page and connects it to native features. In
 * onCreate it sizes a top spacer to the status bar or notch, tries to set up an optional repayment
 * service, prepares the WebView, and only then creates the JavaScript handler that every later
 * callback forwards to. Page requests (buy, list products, title, colors, back) arrive through the
 * callback overrides, and repayment results go back to the page through the handler. The companion
 * tracks the live instance in current so clear() can finish it, and remembers a class-check state
 * that decides whether repayment is attempted.
 */
package com.syvitia.tsh.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import app.photo.bridge.WebViewCallback
import app.util.common.NotificationCenter
import app.photo.upload.UploadManager
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.payment.IGGRepaymentCompatProxy
import com.syvitia.sdk.payment.IIGGRepayment
import com.syvitia.sdk.payment.bean.IGGProduct
import com.syvitia.sdk.payment.bean.IGGRepaymentItem
import com.syvitia.sdk.payment.listener.IIGGRepaymentListener
import com.syvitia.sdk.payment.listener.IQueryRepaymentProductsListener
import com.syvitia.tsh.IGGTSHybrid
import com.syvitia.tsh.R
import com.garbelix.tsh.bean.TSHType
import com.syvitia.tsh.compact.TSHCompactProxyManager
import com.syvitia.tsh.utils.NotchScreenUtils

/**
 * CS
 */
class TSHybridWebViewController : BaseWebViewController(), NotificationCenter.Listener, WebViewCallback {
    /**
     * Holds the launch helper, the intent extra keys, the live-instance reference and the
     * class-check state shared by every instance.
     */
    companion object {

        /**
         * Builds an explicit intent for this activity and adds only the non-null arguments as
         * extras, so parseIntent falls back to the default icons and "#333333" for anything left
         * out.
         */
        fun start(activity: Activity, backIcon: Int?, exitIcon: Int?, headerBackgroundColor: String?) {
            val intent = Intent()
            intent.setClass(activity, TSHybridWebViewController::class.java)
            if (backIcon != null) {
                intent.putExtra(BACK_BTN_ICON_KEY, backIcon)
            }
            if (exitIcon != null) {
                intent.putExtra(EXIT_BTN_ICON_KEY, exitIcon)
            }
            if (headerBackgroundColor != null) {
                intent.putExtra(HEADER_BACKGROUND_COLOR_KEY, headerBackgroundColor)
            }
            activity.startActivity(intent)
        }

        /**
         * parseIntent reads the first three keys back as a String extra and two Int extras.
         */
        const val HEADER_BACKGROUND_COLOR_KEY = "HEADER_BACKGROUND_COLOR"
        const val EXIT_BTN_ICON_KEY = "EXIT_BTN_ICON"
        const val BACK_BTN_ICON_KEY = "BACK_BTN_ICON"
        const val SHOW_TICKETS_LIST_KEY = "SHOW_TICKETS_LIST"
        const val SHOW_REPAYMENT_KEY = "SHOW_REPAYMENT"
        const val SHOW_TICKET_DETAIL_KEY = "SHOW_TICKET_DETAIL"
        const val TICKET_DETAIL_ID_KEY = "TICKET_DETAIL_ID"

        /**
         * Closes the open panel, if any.
         */
        fun clear() {
            // Does nothing when no instance is live, because current is null then.
            current?.finish()
        }

        /**
         * Set in onCreate and cleared in onDestroy only when it still points at the same instance,
         * so an older instance being destroyed cannot clear a newer one.
         */
        private var current: TSHybridWebViewController? = null

        //-1:未检查 0:存在 其他:不存在
        private var classCheckState = -1

        /**
         * A state of -1 makes isClassAvailable probe the class loader, 0 makes it return true, and
         * any other value makes it return false without probing.
         */
        fun setClassCheckState(state: Int) {
            classCheckState = state
        }

        fun getClassCheckState(): Int {
            return classCheckState
        }
    }

    /**
     * Stays null until the end of onCreate, which is why most callbacks reach it through ?.
     */
    private var javaScriptHandler: TSHybridJavaScriptHandler? = null

    /**
     * Typed as Any, so every use first checks that it is an IIGGRepayment.
     */
    private var repayment: Any? = null
    /**
     * Overwritten in onCreate and used to gate isLoginRequired, onActivityResult, onBuyItem and
     * onLoadPayItems.
     */
    private var repaymentEnabled = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned first so that clear() can reach this instance even if later setup throws.
        current = this
        Log.d(TAG, "TSHybridWebViewController onCreate")
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_tsh)
        // The layout flags let content draw under the status bar, and the top bar view sized below
        // fills that strip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        setStatusBarTransparent(this)
        val viewTopBar = findViewById<View>(R.id.view_top_bar)
        var params = viewTopBar.layoutParams
        params.height = topInset
        viewTopBar.layoutParams = params
        // Any exception during repayment setup is logged and onCreate goes on to set up the web
        // view, so the page still loads without repayment.
        try {
            repaymentEnabled = isClassAvailable()
            if (repaymentEnabled) {
                // Each callback passes its arguments to the handler of the same name; the handler
                // is only assigned further down, after setupWebView.
                val repaymentListener = object : IIGGRepaymentListener {
                    override fun onGatewayFailed(iggException: IGGException?, item: IGGRepaymentItem?) {
                        javaScriptHandler!!.onGatewayFailed(iggException, item)
                    }

                    override fun onRepaymentFailed(iggException: IGGException?, item: IGGRepaymentItem?) {
                        javaScriptHandler!!.onRepaymentFailed(iggException, item)
                    }

                    override fun onTransactionPurchaseFailed(iggException: IGGException?, item: IGGRepaymentItem?) {
                        javaScriptHandler!!.onTransactionPurchaseFailed(iggException, item)
                    }

                    override fun onTransactionPurchaseFinished(iggException: IGGException?, item: IGGRepaymentItem?) {
                        javaScriptHandler!!.onTransactionPurchaseFinished(iggException, item)
                    }

                    override fun onTransactionPurchasePurchased(iggException: IGGException?, item: IGGRepaymentItem?) {
                        javaScriptHandler!!.onTransactionPurchasePurchased(iggException, item)
                    }

                    override fun onTransactionPurchasePurchasing(iggException: IGGException?, item: IGGRepaymentItem?) {
                        javaScriptHandler!!.onTransactionPurchasePurchasing(iggException, item)
                    }
                }
                // A null shared repayment makes this cast throw, the catch below logs it, and
                // repayment stays null, so isLoginRequired returns false.
                repayment = IGGTSHybrid.sharedInstance().repayment as Any
                // The id is looked up from the compact proxy on every call rather than captured
                // once.
                IGGTSHybrid.sharedInstance().repayment?.setRepaymentCompatProxy(object : IGGRepaymentCompatProxy {
                    override fun getIGGID(): String? {
                        return TSHCompactProxyManager.sharedInstance()
                                .getTSHCompactProxy()?.IGGID
                    }
                })
                //--- 初始化充值服务
                IGGTSHybrid.sharedInstance().repayment?.initialize(this, repaymentListener)
            }
        } catch (e: Exception) {
            Log.e(TAG, "repayment error.", e)
        }

        Log.d(TAG, "TSHybridWebViewController before init")
        // Must run before the handler is built, because the handler is given webView!!.
        setupWebView()
        Log.d(TAG, "TSHybridWebViewController after init")
        javaScriptHandler = TSHybridJavaScriptHandler(this, webView!!, this)
        Log.d(TAG, "TSHybridWebViewController after TSHybridJavaScriptHandler")
        registerJsInterface(javaScriptHandler!!)

        // onDestroy removes the listener under the same event name.
        NotificationCenter.addListener("ACTION_TSH_NOTIFICATION", this)
    }

    //-1:未检查时加载类判断, 0:存在 其他:不存在
    fun isClassAvailable(name: String = "com.syvitia.sdk.payment.listener.IIGGRepaymentListener"): Boolean {
        val state = getClassCheckState()
        if (state != -1) {
            return state == 0
        }
        var isExist = true
        try {
            Thread.currentThread().contextClassLoader.loadClass(name)
            Log.d(TAG, "$name exist.")
        } catch (e: Exception) {
            Log.d(TAG, "$name not exist.")
            isExist = false
        }

        return isExist
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removal is by event name, matching the registration in onCreate.
        NotificationCenter.removeListener("ACTION_TSH_NOTIFICATION")
        if (current === this) {
            current = null
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results go to the handler only once it exists.
        javaScriptHandler?.let {
            it.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * These create methods hand layout views to the base class; the !! throws if an id is missing
     * from activity_tsh.
     */
    override fun createBackView(): View {
        return findViewById<View>(R.id.iv_back_content)!!
    }

    override fun createCloseView(): View {
        return findViewById<View>(R.id.iv_close)!!
    }

    override fun createLoadingView(): View {
        return findViewById<View>(R.id.rl_loading)!!
    }

    override fun createProgressBar(): ProgressBar {
        return findViewById<ProgressBar>(R.id.pb_web_content_load_progress)!!
    }

    override fun createErrorLayout(): RelativeLayout {
        return findViewById<RelativeLayout>(R.id.rl_load_error)!!
    }

    override fun createRetryButton(): Button {
        return findViewById<Button>(R.id.bt_reload)!!
    }

    override fun createHeaderLayout(): RelativeLayout {
        return findViewById<RelativeLayout>(R.id.rl_root_content_view)!!
    }

    override fun createWebView(): WebView {
        return findViewById<WebView>(R.id.wv_tsh)!!
    }

    override fun createTitleView(): TextView {
        return findViewById<TextView>(R.id.tv_title)!!
    }

    /**
     * Back navigation is left to the page through the handler instead of closing the activity.
     */
    override fun exitCsTicketPage() {
        Log.d(TAG, "onPreBack")
        javaScriptHandler?.goBack()
    }

    /**
     * Closing clears the chat list and cancels every upload in the shared UploadManager.
     */
    override fun onCloseClicked() {
        javaScriptHandler?.let {
            it.clearChatList()
        }
        UploadManager.getInstance().cancelAll()
    }

    /**
     * Prefers the notch height, where -1 means none was reported, and otherwise uses the status
     * bar height.
     */
    val topInset: Int
        get() {
            var result: Int
            //先考虑非statusbar类
            result = NotchScreenUtils.getNotchScreeHeigth(this)
            if (-1 != result) {
                return result
            }
            //默认获取statusbar的高度，或者透明状态栏的高度
            result = NotchScreenUtils.getStatusBarHeight(this)
            return result
        }

    /**
     * True only when the repayment class was found and the repayment object was actually obtained.
     */
    public override fun isLoginRequired(): Boolean {
        return repaymentEnabled && repayment != null
    }

    /**
     * The handler sees the result first; the repayment object gets it only when enabled and of the
     * expected type.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        javaScriptHandler?.onActivityResult(requestCode, resultCode, data)

        try {
            if (!repaymentEnabled) {
                return
            }
            if (repayment != null && repayment is IIGGRepayment) {
                (repayment as IIGGRepayment).onActivityResult(requestCode, resultCode, data)
            }
        } catch (e: Exception) {
            Log.e(TAG, "repayment error.", e)
        }
    }

    fun setViewPaddingTop(view: View) {
        view.setPadding(view.paddingLeft,
                topInset, view.paddingRight, view.paddingBottom)
    }

    /**
     * A null color leaves the header untouched; each view's parse failure is caught and logged on
     * its own, and that view keeps its old color.
     */
    public override fun onNavBarColor(color: String?) {
        if (color != null) {
            val headerLayout = findViewById<View>(R.id.rl_header) as RelativeLayout
            try {
                headerLayout.setBackgroundColor(Color.parseColor(color))
            } catch (e: Exception) {
                Log.e(TAG, "", e)
            }

            val top_bar = findViewById<View>(R.id.view_top_bar)
            try {
                top_bar.setBackgroundColor(Color.parseColor(color))
            } catch (e: Exception) {
                Log.e(TAG, "", e)
            }

        }
    }

    /**
     * A null intent or a missing extra yields the default icons; the header color (default
     * "#333333") is applied to the header, the top bar and, when present, the retry button before
     * the base class parses the rest.
     */
    override fun parseIntent(openView: Boolean, intent: Intent?): TSHType {
        //--- 跟webview无关的设置
        val btnBack = findViewById<View>(R.id.iv_back_content) as ImageView
        btnBack.setImageResource(intent?.getIntExtra(BACK_BTN_ICON_KEY, R.drawable.tsh_icon_back)
                ?: R.drawable.tsh_icon_back)
        val btnExit = findViewById<View>(R.id.iv_close) as ImageView
        btnExit.setImageResource(intent?.getIntExtra(EXIT_BTN_ICON_KEY, R.drawable.tsh_icon_back_to_game)
                ?: R.drawable.tsh_icon_back_to_game)
        val headerLayout = findViewById<View>(R.id.rl_header) as RelativeLayout
        val color = intent?.getStringExtra(HEADER_BACKGROUND_COLOR_KEY)
                ?: "#333333"
        headerLayout.setBackgroundColor(Color.parseColor(color))
        val top_bar = findViewById<View>(R.id.view_top_bar)
        top_bar.setBackgroundColor(Color.parseColor(color))
        val bt_reload = retryButton
        if (bt_reload != null) {
            bt_reload.setBackgroundColor(Color.parseColor(color))
        }
        return super.parseIntent(openView, intent)
    }

    /**
     * API 21 and above get a transparent status bar color, API 19–20 get the translucent-status
     * flag, and older versions are left unchanged.
     */
    fun setStatusBarTransparent(activity: Activity) {
        Log.d(TAG, "Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Build.VERSION_CODES.KITKAT api 19
            // Build.VERSION_CODES.LOLLIPOP api 21
            // Android 5.0（API 21）及以上版本：直接通过setStatusBarColor（）进行设置
            val window = activity.window
            window.statusBarColor = Color.TRANSPARENT

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Android 4.4~Android 5.0
            activity.window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        }
    }

    /**
     * Every event name is treated the same; the work is posted to the UI thread because WebView
     * calls must run there, and the method always returns true.
     */
    override fun onEvent(eventName: String, value: String?): Boolean {
        Log.d(TAG, "onReceive Event")
        runOnUiThread {
            val webView = this.webView
            if (null != webView) {
                // 转义后再拼入JS字符串字面量
                val escapedValue = value?.replace("\\", "\\\\")?.replace("'", "\\'")
                        ?.replace("\n", "\\n")?.replace("\r", "\\r")
                webView.loadUrl("javascript:confirmNewReply('$escapedValue')")
            }
        }
        return true
    }

    /**
     * The item carries only the product id before being passed to repay.
     */
    override fun onBuyItem(productId: String, num: String, webview: WebView) {
        Log.d(TAG, "onRepay")
        try {
            if (!repaymentEnabled) {
                return
            }
            val item = IGGRepaymentItem()
            item.id = productId
            if (repayment != null && repayment is IIGGRepayment) {
                (repayment as IIGGRepayment).repay(item)
            }

        } catch (e: Exception) {
            Log.e(TAG, "repayment error.", e)
        }

    }

    /**
     * Products are queried only when repayment is enabled and typed correctly; the result goes to
     * the handler.
     */
    override fun onLoadPayItems(webview: WebView) {
        Log.d(TAG, "onQueryProducts")
        try {
            if (!repaymentEnabled) {
                return
            }
            if (repayment != null && repayment is IIGGRepayment) {
                (repayment as IIGGRepayment).queryProducts(object : IQueryRepaymentProductsListener {
                    override fun onQueried(iggException: IGGException?, hasOrder: Boolean, iggProducts: List<IGGProduct>?) {
                        javaScriptHandler!!.onQueried(iggException, hasOrder, iggProducts)
                    }
                })
            }
        } catch (e: Exception) {
            Log.e(TAG, "repayment error.", e)
        }
    }

    /**
     * Null titles are ignored; the update is posted to the UI thread.
     */
    override fun onTitle(newTitle: String?) {
        runOnUiThread {
            newTitle?.let {
                titleView!!.text = newTitle
            }
        }
    }
}
