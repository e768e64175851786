package com.garbelix.tsh

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.garbelix.operations.base.CompatProxyManager
import com.garbelix.operations.compact.OperationsCompatProxy
import com.garbelix.operations.migrate.bean.GeneralResponse
import com.garbelix.operations.migrate.service.helper.APIGateway_API
import com.garbelix.operations.migrate.utils.modules.ModulesManager
import com.garbelix.operations.service.upload.UploadFileManager
import com.garbelix.operations.utils.LogUtils
import com.garbelix.tsh.bean.TSHybridAppearance
import com.garbelix.tsh.ui.TSHybridWebViewController
import com.garbelix.wrapper.sdk.payment.IGPCRepayment
import org.json.JSONObject

/**
 * The ticket service behind TSHybrid: the repayment the host registered, the panel's appearance,
 * the unread replies' count, and the ticket panel as an activity.
 */
class TSHybridKotlin {

    companion object {
        const val TAG = "TSHybridKotlin"
        private var instance: TSHybridKotlin? = null

        /**
         * Locks the companion, so two first calls still build only one instance.
         */
        @Synchronized
        fun sharedInstance(): TSHybridKotlin {
            if (instance == null) {
                instance = TSHybridKotlin()
            }
            return instance!!
        }
    }

    private var repaymentValue: IGPCRepayment? = null
    private var appearanceValue: TSHybridAppearance? = null
    private var unreadMessageCountCallback: TSHUnreadMessageCountCallback? = null

    val repayment: IGPCRepayment?
        get() = repaymentValue

    val appearance: TSHybridAppearance?
        get() = appearanceValue

    fun registerRepayment(repayment: IGPCRepayment?) {
        this.repaymentValue = repayment
    }

    fun setAppearance(appearance: TSHybridAppearance?) {
        this.appearanceValue = appearance
    }

    /**
     * Keeps the callback and at once asks the API gateway for the count with the web SSO token;
     * without a callback nothing is asked, and a refused (no token) or broken answer reports
     * nothing.
     */
    fun setUnreadMessageCountCallback(callback: TSHUnreadMessageCountCallback?) {
        // A null callback clears the one kept and asks nothing.
        this.unreadMessageCountCallback = callback
        if (callback == null) {
            return
        }
        // Without a host proxy the callback is kept, but no count is asked for.
        val proxy = CompatProxyManager.sharedInstance().proxy ?: return
        proxy.getSSOTokenForWeb(object : OperationsCompatProxy.GetWebSSOTokenListener {
            override fun onComplete(errorCode: String?, token: String?) {
                // As in PrimeMembership, a failed token is sent as it is and the gateway refuses it.
                ModulesManager.serviceFactory().getServiceClient().get(APIGateway_API.UNREAD_MESSAGE_COUNT,
                    hashMapOf("sso_token" to (token ?: ""))) { exception, json ->
                    if (exception.isOccurred) {
                        // A request failure is only logged; the callback never hears of it.
                        LogUtils.e(TAG, "unread count failed:" + exception.code)
                        return@get
                    }
                    try {
                        val response = GeneralResponse.generator(json)
                        if (!response.isSuccess) {
                            LogUtils.e(TAG, "unread count refused:" + response.error.code)
                            return@get
                        }
                        // The data has to be a JSON object whose "count" reads as an int; anything
                        // else goes to the catch below.
                        val count = JSONObject(response.data).getInt("count")
                        // Posted to the main looper whatever thread the answer arrives on.
                        Handler(Looper.getMainLooper()).post { callback.onResult(count) }
                    } catch (e: Exception) {
                        LogUtils.e(TAG, "unread count answer is not valid.", e)
                    }
                }
            }
        })
    }

    /**
     * Icon 0 and a null colour leave the panel's defaults.
     */
    fun showPanel(activity: Activity) {
        // Uploads of an earlier panel do not carry over into the new one.
        UploadFileManager.sharedInstance().clear()
        // Without an appearance, all three arguments are null.
        TSHybridWebViewController.showPanel(activity, appearance?.backBtnIcon, appearance?.exitBtnIcon,
            appearance?.headerBackgroundColor)
    }

    fun showTicketPanel(activity: Activity, ticketId: String?) {
        // As in showPanel, uploads are cleared before the new panel opens.
        UploadFileManager.sharedInstance().clear()
        val intent = Intent(activity, TSHybridWebViewController::class.java)
        // Without an appearance no extras are set. The colour is left out when null, while icons
        // go in even when 0.
        appearance?.let {
            intent.putExtra("BACK_BTN_ICON", it.backBtnIcon)
            intent.putExtra("EXIT_BTN_ICON", it.exitBtnIcon)
            it.headerBackgroundColor?.let { color -> intent.putExtra("HEADER_BACKGROUND_COLOR", color) }
        }
        // The flag is the string "1". A null ticketId is still put as an extra.
        intent.putExtra(TSHybridWebViewController.KEY_SHOW_TICKET_DETAIL, "1")
        intent.putExtra(TSHybridWebViewController.KEY_TICKET_DETAIL_ID, ticketId)
        activity.startActivity(intent)
    }

    fun closePanel() {
        TSHybridWebViewController.closePanel()
    }

    /**
     * The repayment is destroyed and dropped; the next sharedInstance() starts afresh.
     */
    fun destroy() {
        repaymentValue?.destroy()
        repaymentValue = null
        // Anyone still holding this object keeps its appearance and callback; only later
        // sharedInstance() callers get the new instance.
        instance = null
    }
}
