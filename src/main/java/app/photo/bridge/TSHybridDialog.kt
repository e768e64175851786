/*
 * Shows a full-screen dialog that hosts a web page in a WebView, fills the base controller's view
 * hooks from its own layout, and links page requests to a repayment SDK. onCreate must run first.
 * It sizes the top bar to the status bar and checks whether the repayment listener class can load.
 * It then initializes the shared repayment with a listener that passes each purchase callback to
 * jsHandler, creates jsHandler and subscribes to "ACTION_TSH_NOTIFICATION". Each notification is
 * pushed into the page as a confirmNewReply JavaScript call. createDialog builds the config, sets
 * hostActivity and shows the dialog in that order.
 */
package app.photo.bridge

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import app.photo.upload.UploadManager
import app.util.common.NotificationCenter
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.payment.IGGRepaymentCompatProxy
import com.syvitia.sdk.payment.IIGGRepayment
import com.syvitia.sdk.payment.bean.IGGProduct
import com.syvitia.sdk.payment.bean.IGGRepaymentItem
import com.syvitia.sdk.payment.listener.IIGGRepaymentListener
import com.syvitia.sdk.payment.listener.IQueryRepaymentProductsListener
import com.syvitia.tsh.R
import com.syvitia.tsh.base.IGGTSHybridDialog
import com.garbelix.tsh.bean.TSHType
import com.syvitia.tsh.compact.TSHCompactProxyManager
import com.syvitia.tsh.ui.BaseWebViewController
import com.syvitia.tsh.ui.TSHybridJavaScriptHandler
import com.syvitia.tsh.ui.TSHybridWebViewController
import com.syvitia.tsh.utils.NotchScreenUtils
import com.syvitia.tsh.utils.dpTopx

/**
 * Gets reply events as a NotificationCenter.Listener and answers page requests as a
 * WebViewCallback; hostActivity must be set before show, because onCreate and statusBarHeight
 * dereference it with !!.
 */
class TSHybridDialog : BaseWebViewDialogController, NotificationCenter.Listener, WebViewCallback {
    /**
     * Stays null until setConfig; while null, applyIcons falls back to the bundled drawables and a
     * default header colour.
     */
    private var config: BaseWebViewDialogController.WebViewParams? = null

    /**
     * Taken from the shared IGGTSHybridDialog instance in onCreate; if the class check fails or
     * the shared instance has none, it stays null and buy and query requests do nothing.
     */
    internal var repayment: IIGGRepayment? = null

    /**
     * Starts true but is overwritten in onCreate with the result of isClassLoadable; isAutoLogin
     * needs both this flag and a non-null repayment.
     */
    internal var repaymentAvailable: Boolean = true

    /**
     * Set near the end of onCreate; the repayment and product-query callbacks dereference it with
     * !!, so they rely on it being assigned before they fire.
     */
    internal var jsHandler: TSHybridJavaScriptHandler? = null


    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener) : super(context, cancelable, cancelListener)

    constructor(context: Context) : super(context)

    /**
     * Stores the config and passes ticketId and type to the base controller; call it before show
     * so that applyIcons in onCreate sees the icons and colour.
     */
    fun setConfig(config: BaseWebViewDialogController.WebViewParams) {
        this.config = config
        if (null != config) {
            updateTicketId(config.ticketId)
            setPageType(config.type)
        }
        setPageType(config.type)

    }

    /**
     * Each create* hook looks up its view by id in R.layout.activity_tsh, so it only works after
     * onCreate has set the content view; the !! makes a missing id throw instead of returning
     * null.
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

    override fun createReloadButton(): Button {
        return findViewById<Button>(R.id.bt_reload)!!
    }

    override fun createErrorLayout(): RelativeLayout {
        return findViewById<RelativeLayout>(R.id.rl_load_error)!!
    }

    override fun createRootLayout(): RelativeLayout {
        return findViewById<RelativeLayout>(R.id.rl_root_content_view)!!
    }

    override fun createWebView(): WebView {
        return findViewById<WebView>(R.id.wv_tsh)!!
    }

    override fun createTitleView(): TextView {
        return findViewById<TextView>(R.id.tv_title)!!
    }

    /**
     * Uses the configured back and close icons or the bundled defaults, and gives the header, the
     * top bar and the reload button the same colour; a malformed headerColor makes
     * Color.parseColor throw IllegalArgumentException here.
     */
    fun applyIcons() {

        val backView = findViewById<ImageView>(R.id.iv_back_content)
        backView.setImageResource(config?.backIcon ?: R.drawable.tsh_icon_back)

        val closeView = findViewById<ImageView>(R.id.iv_close)
        closeView.setImageResource(config?.exitIcon ?: R.drawable.tsh_icon_back_to_game)

        val headerView = findViewById<RelativeLayout>(R.id.rl_header)
        // With a null config or null headerColor, "#333333" is parsed once per view, so all three
        // still match.
        val headerColor = config?.headerColor ?: "#333333"
        headerView.setBackgroundColor(Color.parseColor(headerColor))

        findViewById<View>(R.id.view_top_bar).setBackgroundColor(Color.parseColor(headerColor))

        val reloadButton = this.reloadButton
        reloadButton?.setBackgroundColor(Color.parseColor(headerColor))
    }

    /**
     * Posts with null data, so each listener, including this dialog after onCreate, gets onEvent
     * with data null.
     */
    fun postTshNotification() {
        NotificationCenter.post("ACTION_TSH_NOTIFICATION", null)
    }

    /**
     * True only when the class check passed and a shared repayment instance was found.
     */
    override fun isAutoLogin(): Boolean {
        return this.repaymentAvailable && this.repayment != null
    }

    /**
     * Back on the first page cancels the dialog: that closes the panel as the close view does.
     */
    override fun setupListeners() {
        // The order matters: onCloseRequested clears the chat list and cancels uploads first, then
        // onDialogClosed closes the shared panel.
        setOnCancelListener {
            onCloseRequested()
            onDialogClosed()
        }
    }

    override fun onDialogClosed() {
        IGGTSHybridDialog.sharedInstance().closePanel()
    }

    /**
     * Passes the back step to the page through jsHandler; before onCreate sets jsHandler, this
     * does nothing.
     */
    override fun closeTicketPage() {
        Log.d(TAG, "onPreBack")
        jsHandler?.goBack()
    }

    /**
     * Asks NotchScreenUtils for the notch height, where -1 means none was found; in that case it
     * uses 1f.dpTopx for the host activity instead.
     */
    val statusBarHeight: Int
        get() {
            var height = NotchScreenUtils.getNotchScreeHeigth(hostActivity!!)
            if (-1 == height) {
                height = 1f.dpTopx(hostActivity!!)
            }
            return height
        }


    /**
     * Supplies the IGGID read from the compact proxy that TSHCompactProxyManager holds, or null
     * when no compact proxy is set.
     */
    class RepaymentCompatProxy : IGGRepaymentCompatProxy {
        override fun getIGGID(): String? {
            val compactProxy = TSHCompactProxyManager.sharedInstance().getTSHCompactProxy()
            return compactProxy?.IGGID
        }

    }

    /**
     * Clears the page's chat list and cancels every upload in the UploadManager singleton, so no
     * upload keeps running once the panel closes.
     */
    override fun onCloseRequested() {
        jsHandler?.clearChatList()
        UploadManager.getInstance().cancelAll()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.d(TAG, "TSHybridWebViewController onCreate")
        // Android requires window features to be requested before content is added, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_tsh)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Lets content draw behind the status bar; the top bar sized below to statusBarHeight
            // fills that strip, so the header starts beneath it.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        val topBarView = findViewById<View>(R.id.view_top_bar)
        val topBarLp: ViewGroup.LayoutParams = topBarView.layoutParams
        topBarLp.height = statusBarHeight
        topBarView.layoutParams = topBarLp

        // Any exception from the class check or repayment setup is logged and onCreate carries on,
        // leaving the page usable without payments.
        try {
            repaymentAvailable = isClassLoadable()
            if (repaymentAvailable) {
                // Each of the six purchase callbacks goes straight to the jsHandler method of the
                // same name, so the page sees every stage of a purchase.
                val repaymentListener = object : IIGGRepaymentListener {

                    override fun onGatewayFailed(ex: IGGException?, product: IGGRepaymentItem?) {
                        jsHandler!!.onGatewayFailed(ex, product)
                    }

                    override fun onRepaymentFailed(ex: IGGException?, product: IGGRepaymentItem?) {
                        jsHandler!!.onRepaymentFailed(ex, product)
                    }

                    override fun onTransactionPurchaseFailed(ex: IGGException?, product: IGGRepaymentItem?) {
                        jsHandler!!.onTransactionPurchaseFailed(ex, product)
                    }

                    override fun onTransactionPurchaseFinished(ex: IGGException?, product: IGGRepaymentItem?) {
                        jsHandler!!.onTransactionPurchaseFinished(ex, product)
                    }

                    override fun onTransactionPurchasePurchased(ex: IGGException?, product: IGGRepaymentItem?) {
                        jsHandler!!.onTransactionPurchasePurchased(ex, product)
                    }

                    override fun onTransactionPurchasePurchasing(ex: IGGException?, product: IGGRepaymentItem?) {
                        jsHandler!!.onTransactionPurchasePurchasing(ex, product)
                    }
                }
                // The compat proxy is attached before initialize, which gets the host activity and
                // the forwarding listener.
                repayment = IGGTSHybridDialog.sharedInstance().repayment
                if (null != repayment) {
                    repayment!!.setRepaymentCompatProxy(RepaymentCompatProxy())
                }
                if (null != repayment)
                    repayment!!.initialize(hostActivity!!, repaymentListener)
            }
        } catch (ex: Exception) {
            Log.e(BaseWebViewController.TAG, "repayment error.", ex)
        }


        // Views are set up and coloured before jsHandler is built, since the handler is
        // constructed with the WebView.
        setupViews()
        applyIcons()

        jsHandler = TSHybridJavaScriptHandler(hostActivity!!, webView!!, this)
        registerJsHandler(jsHandler!!)

        // From here on, onEvent can be called for posted notifications.
        NotificationCenter.addListener("ACTION_TSH_NOTIFICATION", this)
    }

    override fun onNavBarColor(color: String?) {
        // A null colour is ignored; the header and top bar are each parsed in their own try, so a
        // bad string is logged and leaves that view's colour unchanged.
        color?.let {
            val headerView = findViewById<RelativeLayout>(R.id.rl_header)
            try {
                headerView.setBackgroundColor(Color.parseColor(color))
            } catch (ex: Exception) {
                Log.e(TAG, "", ex)
            }
            val topBarView = findViewById<View>(R.id.view_top_bar)
            try {
                topBarView.setBackgroundColor(Color.parseColor(color))
            } catch (ex: Exception) {
                Log.e(TAG, "", ex)
            }
        }
    }

    /**
     * Not an override: the host activity must forward its results here; jsHandler gets each result
     * first, then the repayment SDK.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        jsHandler?.onActivityResult(requestCode, resultCode, data)

        if (null != repayment)
            repayment!!.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Replaces only the top padding with statusBarHeight and keeps the left, right and bottom
     * padding as they were.
     */
    fun applyTopPadding(bottomView: View) {
        bottomView.setPadding(bottomView.paddingLeft, statusBarHeight,
                bottomView.paddingRight, bottomView.paddingBottom)
    }

    /**
     * The host activity must forward permission results here for the page's pending requests to
     * finish.
     */
    fun onPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        jsHandler?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onEvent(eventName: String, data: String?): Boolean {
        Log.d(TAG, "onReceive Event")

        // WebView calls belong on the UI thread, so the JavaScript call is posted there; true is
        // returned even when no WebView exists.
        hostActivity!!.runOnUiThread(Runnable {
            if (null != webView) {
                // Escaped as the activity does, so a quote in the message can't end the JS string.
                val escapedData = data?.replace("\\", "\\\\")?.replace("'", "\\'")
                        ?.replace("\n", "\\n")?.replace("\r", "\\r")
                // Example: the data it's becomes it\'s, giving
                // javascript:confirmNewReply('it\'s'); null data is joined as the text null,
                // giving confirmNewReply('null').
                webView!!.loadUrl("javascript:confirmNewReply('" + escapedData + "')")
            }
        })


        return true
    }

    /**
     * Wraps productId in an IGGRepaymentItem with only id set; the result comes back later through
     * the repayment listener to jsHandler, and errors are only logged.
     */
    override fun onBuyItem(productId: String, num: String, webview: WebView) {
        Log.d(BaseWebViewController.TAG, "onRepay")
        try {
            if (!this@TSHybridDialog.repaymentAvailable)
                return
            val item = IGGRepaymentItem()
            item.id = productId
            if (null != repayment)
                repayment!!.repay(item)
        } catch (ex: Exception) {
            Log.e(BaseWebViewController.TAG, "repayment error.", ex)
        }

    }

    /**
     * The query result, including shouldPurchaseUnfinishedTransaction, goes to
     * jsHandler.onQueried; when repayment is unavailable or null, the page gets no answer.
     */
    override fun onLoadPayItems(webview: WebView) {
        Log.d(BaseWebViewController.TAG, "onQueryProducts")
        try {
            if (!this@TSHybridDialog.repaymentAvailable)
                return
            if (null != repayment)
                repayment!!.queryProducts(object : IQueryRepaymentProductsListener {
                    override fun onQueried(ex: IGGException?, shouldPurchaseUnfinishedTransaction: Boolean, list: MutableList<IGGProduct>?) {
                        jsHandler!!.onQueried(ex, shouldPurchaseUnfinishedTransaction, list)
                    }
                })
        } catch (ex: Exception) {
            Log.e(BaseWebViewController.TAG, "repayment error.", ex)
        }

    }


    override fun onTitle(title: String?) {
        // Posted to the UI thread because it sets a view's text; a null title leaves the current
        // text in place.
        hostActivity!!.runOnUiThread(Runnable {
            title?.let { titleView!!.text = it }
        })
    }

    companion object {
        const val TAG = "TSHybridDialog"

        @JvmField
        val KEY_TSH_DIALOG = "KEY_TSH_DIALOG"

        private var dialogId = 10001

        @JvmStatic
        fun getDialogId(): Int {
            return dialogId
        }

        @JvmField
        val TSH_DIALOG_TYPE = "TSH_DIALOG_TYPE"

        @JvmField
        val SHOW_TICKETS = "SHOW_TICKETS"

        @JvmField
        val SHOW_TICKETS_LIST = "SHOW_TICKETS_LIST"

        @JvmField
        val SHOW_REPAYMENT = "SHOW_REPAYMENT"

        @JvmField
        val SHOW_TICKET_DETAIL = "SHOW_TICKET_DETAIL"

        @JvmField
        val TICKET_DETAIL_ID = "TICKET_DETAIL_ID"

        /**
         * The steps keep this order because the first show runs onCreate, which reads the config
         * and dereferences hostActivity.
         */
        @JvmStatic
        fun createDialog(activity: Activity,type:TSHType, backIcon: Int?, exitIcon: Int?, headerColor: String?, ticketId: String? = null): TSHybridDialog {
            val dialog = TSHybridDialog(activity)
            val config = BaseWebViewDialogController.WebViewParams()
            config.type = type
            config.backIcon = backIcon
            config.exitIcon = exitIcon
            config.headerColor = headerColor
            config.ticketId = ticketId

            dialog.setConfig(config)
            dialog.hostActivity = activity
            dialog.show()
            return dialog
        }

        /**
         * A closed panel takes no more ticket replies: they go to the tray again.
         */
        @JvmStatic
        fun reset() {
            NotificationCenter.removeListener(NotificationCenter.notificationAction)
        }
    }

    // Whether the repayment SDK class can be loaded; a known check state takes precedence
    fun isClassLoadable(className: String = "com.syvitia.sdk.payment.listener.IIGGRepaymentListener"): Boolean {
        // A state of -1 means not yet known, so a live probe runs; any other state is used as is,
        // with 0 meaning loadable, so a state of 1 gives false.
        if (TSHybridWebViewController.getClassCheckState() == -1) {
            return try {
                // When the class is missing, loadClass throws ClassNotFoundException, which the
                // catch turns into false.
                Thread.currentThread().contextClassLoader.loadClass(className);
                Log.d(BaseWebViewController.TAG, "IIGGRepaymentListener exist.");
                true;
            } catch (exp: Exception) {
                Log.d(BaseWebViewController.TAG, "IIGGRepaymentListener not exist.");
                false;
            };
        } else {
            return TSHybridWebViewController.getClassCheckState() == 0;
        };
    };
}
