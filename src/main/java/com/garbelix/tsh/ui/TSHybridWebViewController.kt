/*
 * Hosts the ticket web pages in a web view and passes the page's repayment requests to a native
 * repayment object. parseIntent turns intent extras into a TSHType and a ticket id. load then
 * requests a web SSO token and builds the page URL for that type. The page's product queries and
 * repay calls go to the repayment object, and its results return through jsHandler. Before
 * super.init() runs, init checks that the repayment listener class can be loaded and, if so, takes
 * and initializes the shared repayment instance.
 */
package com.garbelix.tsh.ui

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import com.garbelix.operations.base.BaseWebActivity
import com.garbelix.operations.base.CompatProxyManager
import com.garbelix.operations.compact.OperationsCompatProxy
import com.garbelix.operations.utils.EventHub
import com.garbelix.operations.utils.KeyboardVisibilityListener
import com.garbelix.operations.utils.LogUtils
import com.garbelix.operations.utils.TSH_SESSION
import com.garbelix.operations.utils.tshWebTicket
import com.garbelix.operations.utils.tsxhTicketDetail
import com.garbelix.operations.utils.tsxhWebList
import com.garbelix.operations.utils.tsxhWebRepayment
import com.garbelix.operations.migrate.error.GPCException
import com.garbelix.wrapper.sdk.payment.GPCRepaymentCompatProxy
import com.garbelix.wrapper.sdk.payment.IGPCRepayment
import com.garbelix.wrapper.sdk.payment.bean.GPCProduct
import com.garbelix.wrapper.sdk.payment.bean.GPCRepaymentItem
import com.garbelix.wrapper.sdk.payment.listener.IGPCRepaymentListener
import com.garbelix.wrapper.sdk.payment.listener.IQueryRepaymentProductsListener
import com.garbelix.tsh.TSHybridKotlin
import com.garbelix.tsh.bean.TSHType

class TSHybridWebViewController: BaseWebActivity(), View.OnClickListener, KeyboardVisibilityListener {

    companion object {
        /**
         * Intent extra keys: a non-empty string under any of the first three selects the page
         * type, and the last one carries the ticket id for the detail page.
         */
        const val KEY_SHOW_TICKETS_LIST = "SHOW_TICKETS_LIST"
        const val KEY_SHOW_REPAYMENT = "SHOW_REPAYMENT"
        const val KEY_SHOW_TICKET_DETAIL = "SHOW_TICKET_DETAIL"
        const val KEY_TICKET_DETAIL_ID = "TICKET_DETAIL_ID"

        // -1: detect at runtime, 0: repayment available, otherwise unavailable
        var sExtentRepayment = -1
        /**
         * Starts this activity from the given one; each style argument becomes an extra only when
         * it is non-null, so an absent value leaves that extra unset.
         */
        fun showPanel(
            activity: Activity,
            backBtnBackground: Int?,
            exitBtnBackground: Int?,
            headerBackgroundColor: String?
        ) {
            val intent = Intent()
            intent.setClass(activity, TSHybridWebViewController::class.java)
            backBtnBackground?.let {
                intent.putExtra("BACK_BTN_ICON", it)
            }
            exitBtnBackground?.let {
                intent.putExtra("EXIT_BTN_ICON", it)
            }
            headerBackgroundColor?.let {
                intent.putExtra("HEADER_BACKGROUND_COLOR", it)
            }
            activity.startActivity(intent)
        }

        /**
         * Posts a close event tagged with the same "TSH" name that getModuleName returns; nothing
         * here finishes the activity itself.
         */
        fun closePanel() {
            EventHub.postEvent("ACTION_PANEL_CLOSE", "TSH")
        }
    }

    /**
     * Set by parseIntent and read by load and reLoad; ticketId is written only when the detail
     * page is chosen, so otherwise it keeps any earlier value.
     */
    var type: TSHType? = null
    var ticketId: String? = null
    /**
     * Held as Any and checked against IGPCRepayment at each use; it stays null when no shared
     * repayment instance exists, which makes isRepaymentAble false.
     */
    var repayment: Any? = null
    var isRepaymentExist = true

    override fun init() {
        // The headers are set before super.init() and are sent with the loadUrl call in load.
        commonHeaders["x-gpc-ticket-hybrid"] = "1"
        commonHeaders["x-gpc-evo"] = "1;gpc=s2"
        // Any exception from probing or setting up repayment is logged, and init still goes on to
        // super.init().
        try {
            isRepaymentExist = isRepaymentExist()
            if (isRepaymentExist) {
                // Forwards each repayment callback unchanged to jsHandler; if jsHandler is null at
                // that moment, the event is dropped.
                val tmpListener = object : IGPCRepaymentListener {
                    @Deprecated("Deprecated in Java")
                    override fun onTransactionPurchaseFailed(
                        ex: GPCException?,
                        repaymentItem: GPCRepaymentItem?
                    ) {
                        jsHandler?.onTransactionPurchaseFailed(ex, repaymentItem)
                    }

                    @Deprecated("Deprecated in Java")
                    override fun onTransactionPurchaseFinished(
                        ex: GPCException?,
                        repaymentItem: GPCRepaymentItem?
                    ) {
                        jsHandler?.onTransactionPurchaseFinished(ex, repaymentItem)
                    }

                    override fun onTransactionPurchasePurchased(
                        ex: GPCException?,
                        repaymentItem: GPCRepaymentItem?
                    ) {
                        jsHandler?.onTransactionPurchasePurchased(ex, repaymentItem)
                    }

                    override fun onTransactionPurchasePurchasing(
                        ex: GPCException?,
                        repaymentItem: GPCRepaymentItem?
                    ) {
                        jsHandler?.onTransactionPurchasePurchasing(ex, repaymentItem)
                    }

                    @Deprecated("Deprecated in Java")
                    override fun onRepaymentFailed(ex: GPCException?, repaymentItem: GPCRepaymentItem?) {
                        jsHandler?.onRepaymentFailed(ex, repaymentItem)
                    }

                    @Deprecated("Deprecated in Java")
                    override fun onGatewayFailed(ex: GPCException?, repaymentItem: GPCRepaymentItem?) {
                        jsHandler?.onGatewayFailed(ex, repaymentItem)
                    }
                }
                // Only a non-null shared repayment is adopted. It gets a user-id proxy that reads
                // the current CompatProxyManager proxy on every call, and it is initialized with
                // this activity and the forwarding listener.
                if (TSHybridKotlin.sharedInstance().repayment != null) {
                    repayment = TSHybridKotlin.sharedInstance().repayment
                    TSHybridKotlin.sharedInstance().repayment?.setRepaymentCompatProxy(
                        object : GPCRepaymentCompatProxy {
                            override fun getUserId(): String? {
                                return CompatProxyManager.sharedInstance().proxy?.getUserId()
                            }
                        })
                    TSHybridKotlin.sharedInstance().repayment?.initialize(this, tmpListener)
                }
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "repayment error.", e)
        }
        super.init()
    }

    /**
     * Passed to every URL builder in load; it is true only when the listener class loaded and init
     * took a repayment object.
     */
    fun isRepaymentAble() = isRepaymentExist && repayment != null

    override fun load() {
        load(type)
    }

    fun load(type: TSHType?) {
        // If the proxy is null, no token is requested and nothing loads; the game id is read
        // before the request is made.
        val gameId: String? = CompatProxyManager.sharedInstance().proxy?.getGameId()
        CompatProxyManager.sharedInstance().proxy?.getSSOTokenForWeb(object : OperationsCompatProxy.GetWebSSOTokenListener {
            override fun onComplete(errorCode: String?, token: String?) {
                // A null or empty token ends the load after logging, and the web view keeps
                // whatever it was showing.
                if (TextUtils.isEmpty(token)) {
                    LogUtils.e(TAG, "token is empty.")
                    return
                }
                // A null type or TICKETS falls through to the generic ticket page.
                val url: String = when(type) {
                    TSHType.LIST -> tsxhWebList(this@TSHybridWebViewController, gameId, token, isRepaymentAble())
                    TSHType.TICKET_DETAIL -> tsxhTicketDetail(this@TSHybridWebViewController, gameId, token, isRepaymentAble(), ticketId)
                    TSHType.REPAYMENT -> tsxhWebRepayment(this@TSHybridWebViewController, gameId, token, isRepaymentAble())
                    else -> tshWebTicket(this@TSHybridWebViewController, gameId, token, isRepaymentAble())
                }
                LogUtils.d(TAG, "loadUrl type:${type?.name}")
                // WebView must be used on the UI thread, so loadUrl is posted there together with
                // the common headers.
                runOnUiThread { webView?.loadUrl(url, commonHeaders) }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            // Results are forwarded only when repayment classes exist and the repayment object
            // implements IGPCRepayment.
            if (!isRepaymentExist) {
                return
            }
            if (repayment is IGPCRepayment) {
                (repayment as IGPCRepayment).onActivityResult(requestCode, resultCode, data)
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "repayment error.", e)
        }

    }

    override fun onQueryProducts(webview: WebView) {
        LogUtils.d(TAG, "onQueryProducts")
        try {
            // Products reach the page only through jsHandler.onQueried in the listener; when
            // repayment is missing, no callback is made at all.
            if (!isRepaymentExist) {
                return
            }
            if (repayment is IGPCRepayment) {
                (repayment as IGPCRepayment).queryProducts(object : IQueryRepaymentProductsListener {
                    override fun onQueried(
                        ex: GPCException?,
                        hasProcessingOrder: Boolean,
                        products: List<GPCProduct>?
                    ) {
                        jsHandler?.onQueried(ex, hasProcessingOrder, products)
                    }
                })
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "repayment error.", e)
        }

    }

    override fun onRepay(productId: String, num: String, webview: WebView) {
        LogUtils.d(TAG, "onRepay")
        try {
            if (!isRepaymentExist) {
                return
            }
            // The item carries only the product id, and the outcome arrives through the listener
            // passed to initialize in init.
            val repaymentItem = GPCRepaymentItem()
            repaymentItem.id = productId
            if (repayment is IGPCRepayment) {
                (repayment as IGPCRepayment).repay(repaymentItem)
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "repayment error.", e)
        }
    }

    override fun getSessionName(): String {
        return TSH_SESSION
    }

    override fun parseIntent(openView: Boolean, intent: Intent?) {
        super.parseIntent(openView, intent)
        // Checks run in a fixed order, and the first non-empty extra wins: list, then repayment,
        // then ticket detail, else TICKETS. For example, an intent with both SHOW_REPAYMENT and
        // SHOW_TICKET_DETAIL set to "1" yields REPAYMENT and leaves ticketId untouched.
        val list = intent?.getStringExtra(KEY_SHOW_TICKETS_LIST)
        LogUtils.d(TAG, "parseIntent openView:$openView value:$list")
        if (!TextUtils.isEmpty(list)) {
            type = TSHType.LIST
            return
        }
        // This local repayment shadows the field of the same name; it holds only the extra's
        // string.
        val repayment = intent?.getStringExtra(KEY_SHOW_REPAYMENT)
        LogUtils.d(TAG, "parseIntent openView:$openView value:$repayment")
        if (!TextUtils.isEmpty(repayment)) {
            type = TSHType.REPAYMENT
            return
        }
        val ticketDetail = intent?.getStringExtra(KEY_SHOW_TICKET_DETAIL)
        LogUtils.d(TAG, "parseIntent openView:$openView value:$ticketDetail")
        if (!TextUtils.isEmpty(ticketDetail)) {
            // The id is null when its extra is missing, and it is still passed on to
            // tsxhTicketDetail.
            ticketId = intent?.getStringExtra(KEY_TICKET_DETAIL_ID)
            LogUtils.d(TAG, "TICKET_DETAIL:$ticketId")
            type = TSHType.TICKET_DETAIL
            return
        }
        type = TSHType.TICKETS
    }

    override fun getModuleName(): String {
        return "TSH"
    }

    /**
     * Requests a token again and loads the start page for the current type rather than the current
     * URL.
     */
    override fun reLoad() {
        load(type)
    }

    /**
     * True when the current URL contains "cs-ticket"; a null URL counts as not a ticket page.
     */
    private fun isTicketPage(): Boolean {
        return currentURL != null && currentURL!!.contains("cs-ticket")
    }

    /**
     * Back navigation inside the web view is allowed only while a ticket page is shown.
     */
    override fun canGoBack(): Boolean {
        return isTicketPage()
    }

    /**
     * When sExtentRepayment is not -1, its value decides the answer (0 means available). Otherwise
     * the method tries to load the named class through the thread's context class loader, and any
     * exception, such as the class being absent, yields false. The result is not stored here, so
     * each call made while the flag is -1 repeats the lookup.
     */
    fun isRepaymentExist(name: String = "com.garbelix.wrapper.sdk.payment.listener.IGPCRepaymentListener"): Boolean {
        if (sExtentRepayment != -1) {
            return sExtentRepayment == 0
        }
        var exist = true
        try {
            Thread.currentThread().contextClassLoader.loadClass(name)
            LogUtils.d(TAG, "$name exist.")
        } catch (e: Exception) {
            exist = false
            LogUtils.d(TAG, "$name not exist.")
        }
        return exist
    }
}
