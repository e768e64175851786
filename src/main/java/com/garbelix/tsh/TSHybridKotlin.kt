package com.garbelix.tsh

import android.app.Activity
import android.content.Intent
import com.garbelix.operations.service.upload.UploadFileManager
import com.garbelix.tsh.bean.TSHybridAppearance
import com.garbelix.tsh.ui.TSHybridWebViewController
import com.garbelix.wrapper.sdk.payment.IGPCRepayment

/**
 * The ticket service behind TSHybrid: the repayment the host registered, the panel's appearance,
 * and the ticket panel as an activity.
 */
class TSHybridKotlin {

    companion object {
        const val TAG = "TSHybridKotlin"
        private var instance: TSHybridKotlin? = null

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

    fun setUnreadMessageCountCallback(callback: TSHUnreadMessageCountCallback?) {
        this.unreadMessageCountCallback = callback
    }

    /**
     * Icon 0 and a null colour leave the panel's defaults.
     */
    fun showPanel(activity: Activity) {
        // Uploads of an earlier panel do not carry over into the new one.
        UploadFileManager.sharedInstance().clear()
        TSHybridWebViewController.showPanel(activity, appearance?.backBtnIcon, appearance?.exitBtnIcon,
            appearance?.headerBackgroundColor)
    }

    fun showTicketPanel(activity: Activity, ticketId: String?) {
        UploadFileManager.sharedInstance().clear()
        val intent = Intent(activity, TSHybridWebViewController::class.java)
        appearance?.let {
            intent.putExtra("BACK_BTN_ICON", it.backBtnIcon)
            intent.putExtra("EXIT_BTN_ICON", it.exitBtnIcon)
            it.headerBackgroundColor?.let { color -> intent.putExtra("HEADER_BACKGROUND_COLOR", color) }
        }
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
        instance = null
    }
}
