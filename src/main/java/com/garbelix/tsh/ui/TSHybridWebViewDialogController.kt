/*
 * Shows a full-screen web view dialog for the TSH module and connects an optional repayment module
 * to the page's JavaScript handler. init() marks requests with a header, decides whether repayment
 * is available, fetches the repayment object from TSHybridDialogSingleton, gives it a user-id
 * proxy and initializes it with a listener, then runs the base init. Page requests reach
 * onQueryProducts and onRepay, and results return through the listeners, which forward them to
 * jsHandler. The lateinit type must be set through setConfig or setType before load() runs.
 */
package com.garbelix.tsh.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.webkit.WebView
import com.garbelix.operations.base.BaseWebViewDialog
import com.garbelix.operations.base.CompatProxyManager
import com.garbelix.operations.base.JavaScriptHandlerImpl
import com.garbelix.operations.sdk.R
import com.garbelix.operations.utils.LogUtils
import com.garbelix.operations.migrate.error.GPCException
import com.garbelix.wrapper.sdk.payment.GPCRepaymentCompatProxy
import com.garbelix.wrapper.sdk.payment.IGPCRepayment
import com.garbelix.wrapper.sdk.payment.bean.GPCProduct
import com.garbelix.wrapper.sdk.payment.bean.GPCRepaymentItem
import com.garbelix.wrapper.sdk.payment.listener.IGPCRepaymentListener
import com.garbelix.wrapper.sdk.payment.listener.IQueryRepaymentProductsListener
import com.garbelix.tsh.base.TSHybridDialogSingleton
import com.garbelix.tsh.bean.TSHType

class TSHybridWebViewDialogController : BaseWebViewDialog {
    private var config: TSHDialogConfig? = null
    /**
     * Being lateinit, reading it in load() before setConfig or setType has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var type: TSHType
    private var ticketId: String? = null

    var repayment: IGPCRepayment? = null
    /**
     * Starts true and is replaced in init(); when it is false, onQueryProducts and onRepay return
     * at once.
     */
    var isRepaymentExist = true

    companion object {
        /**
         * Anyone can read it, but only code inside the companion can change it.
         */
        var DIALOG_ID = 10001
            private set

        const val KEY_SHOW_TICKETS = "SHOW_TICKETS"
        const val KEY_SHOW_TICKETS_LIST = "SHOW_TICKETS_LIST"
        const val KEY_SHOW_REPAYMENT = "SHOW_REPAYMENT"
        const val KEY_SHOW_TICKET_DETAIL = "SHOW_TICKET_DETAIL"
        const val KEY_TICKET_DETAIL_ID = "TICKET_DETAIL_ID"
        const val KEY_TSH_DIALOG = "KEY_TSH_DIALOG"
        const val KEY_TSH_DIALOG_TYPE = "TSH_DIALOG_TYPE"

        class TSHDialogConfig : BaseWebViewDialog.Companion.Config() {
            var type: TSHType = TSHType.TICKETS
            var ticketId: String? = null
        }
    }

    /**
     * The one-argument constructor always uses the FullScreen style.
     */
    constructor(context: Context) : super(context, R.style.FullScreen)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)
    constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener
    ) : super(context, cancelable, cancelListener)

    override fun getModuleName(): String {
        return "TSH"
    }

    override fun load() {
        load(type)
    }

    /**
     * Reloading uses the current type again, so a setType call made in between changes what gets
     * reloaded.
     */
    override fun reLoad() {
        load()
    }

    /**
     * Back navigation is allowed only while the current URL contains "cs-ticket"; a null URL gives
     * false.
     */
    override fun canGoBack(): Boolean {
        return isTicketPage()
    }

    override fun onPostClose() {
        super.onPostClose()
        // Runs after the base close, so the singleton is told the panel has closed only once the
        // dialog itself is done.
        TSHybridDialogSingleton.get().closePanel()
    }

    override fun init() {
        // Put into commonHeaders before super.init() is called at the end of this method.
        commonHeaders["x-gpc-ticket-hybrid"] = "1"

        // Any exception while setting up repayment is logged and swallowed, so super.init() still
        // runs.
        try {
            isRepaymentExist = isRepaymentExist()
            if (isRepaymentExist) {
                // Every callback is passed to jsHandler unchanged; because of the !!, a callback
                // that arrives while jsHandler is null throws NullPointerException.
                val iGPCRepaymentListener = object : IGPCRepaymentListener {
                    override fun onGatewayFailed(exception: GPCException?, item: GPCRepaymentItem?) {
                        jsHandler!!.onGatewayFailed(exception, item)
                    }

                    override fun onRepaymentFailed(exception: GPCException?, item: GPCRepaymentItem?) {
                        jsHandler!!.onRepaymentFailed(exception, item)
                    }

                    override fun onTransactionPurchaseFailed(exception: GPCException?, item: GPCRepaymentItem?) {
                        jsHandler!!.onTransactionPurchaseFailed(exception, item)

                    }

                    override fun onTransactionPurchaseFinished(exception: GPCException?, item: GPCRepaymentItem?) {
                        jsHandler!!.onTransactionPurchaseFinished(exception, item)

                    }

                    override fun onTransactionPurchasePurchased(exception: GPCException?, item: GPCRepaymentItem?) {
                        jsHandler!!.onTransactionPurchasePurchased(exception, item)

                    }

                    override fun onTransactionPurchasePurchasing(exception: GPCException?, item: GPCRepaymentItem?) {
                        jsHandler!!.onTransactionPurchasePurchasing(exception, item)

                    }

                }
                // If the singleton returns null, the ?. calls below skip both the proxy and
                // initialize.
                repayment = TSHybridDialogSingleton.get().getRepayment()
                repayment?.run {
                    this.setRepaymentCompatProxy(object : GPCRepaymentCompatProxy {
                        override fun getUserId(): String? {
                            // The user id is read from CompatProxyManager on each call rather than
                            // stored, so a later change of user is picked up.
                            return CompatProxyManager.sharedInstance().proxy?.userId
                        }

                    })
                }
                // If host is null, the !! throws here; the catch below logs it, and repayment
                // keeps its value without being initialized.
                repayment?.initialize(host!!, iGPCRepaymentListener)
            }

        } catch (e: Exception) {
            LogUtils.e(TAG, "repayment error.", e)

        }
        super.init()
    }

    override fun onQueryProducts(webview: WebView) {
        LogUtils.d(TAG, "onQueryProducts")
        try {
            if (!isRepaymentExist) {
                // When repayment is unavailable the page gets no onQueried reply at all.
                return
            }
            repayment?.run {
                this.queryProducts(object : IQueryRepaymentProductsListener {
                    override fun onQueried(
                        exception: GPCException?,
                        hasProcessingOrder: Boolean,
                        products: MutableList<GPCProduct>?
                    ) {
                        // Passes on the error, the processing-order flag and the product list
                        // unchanged.
                        jsHandler!!.onQueried(exception, hasProcessingOrder, products)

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
            // The item carries only the product id.
            val item = GPCRepaymentItem()
            item.id = productId
            repayment?.repay(item)
        } catch (e: Exception) {
            LogUtils.e(TAG, "repayment error.", e)
        }
    }

    fun isRepaymentAble(): Boolean {
        // True only when the module was found and the singleton supplied a repayment object.
        return isRepaymentExist && null != repayment
    }

    fun setConfig(config: TSHDialogConfig) {
        super.setConfig(config)
        this.config = config
        // Copies ticketId and type from the config, so a later load() uses the configured page.
        config?.let {
            this.ticketId = it.ticketId
            this.type = it.type
        }
        this.type = config.type
    }

    fun getTicketId(): String? = ticketId

    fun setTicketId(ticketId: String?) {
        this.ticketId = ticketId
    }

    fun setType(type: TSHType) {
        this.type = type
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result goes to both the page handler and repayment, and each call is skipped when
        // its target is null.
        jsHandler?.onActivityResult(requestCode, resultCode, data)
        repayment?.onActivityResult(requestCode, resultCode, data)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        jsHandler?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun load(type: TSHType?) {
        // Loading is posted to the host's UI thread; with no host set, nothing is loaded.
        host?.runOnUiThread(LoadUiRunnable(this, type))
    }

    private fun isTicketPage(): Boolean {
        return currentURL?.let {
            currentURL!!.contains("cs-ticket")
        } ?: false
    }

    // Checks whether the repayment module is available, either from the configured flag or by loading the class
    fun isRepaymentExist(name: String = "com.garbelix.wrapper.sdk.payment.listener.IGPCRepaymentListener"): Boolean {
        // A value of -1 means nothing was configured, so the class lookup decides; any other value
        // decides directly, 0 meaning available, so 1 gives false without trying to load the
        // class.
        return if (TSHybridWebViewController.sExtentRepayment != -1) {
            TSHybridWebViewController.sExtentRepayment == 0
        } else try {
            // loadClass throws ClassNotFoundException when the class is absent, and that is caught
            // below as false.
            Thread.currentThread().contextClassLoader.loadClass(name)
            LogUtils.d(TAG, "IGPCRepaymentListener exist.")
            true
        } catch (e: Exception) {
            LogUtils.d(TAG, "IGPCRepaymentListener not exist.")
            false
        }
    }
}
