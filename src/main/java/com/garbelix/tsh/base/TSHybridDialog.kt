package com.garbelix.tsh.base

import android.app.Activity
import com.garbelix.operations.service.upload.UploadFileManager
import com.garbelix.tsh.TSHybridKotlin
import com.garbelix.tsh.bean.TSHType
import com.garbelix.tsh.ui.TSHybridWebViewDialogController
import com.garbelix.tsh.ui.TSHybridWebViewDialogControllerSingleton
import com.garbelix.wrapper.sdk.payment.IGPCRepayment

/**
 * The ticket service as a dialog over the game's activity. At most one such dialog is open; it
 * shares the repayment and appearance of the ticket service.
 */
class TSHybridDialog {

    companion object {
        /**
         * Lives in the companion, so every TSHybridDialog shares the one open dialog.
         */
        private var dialogController: TSHybridWebViewDialogController? = null
    }

    fun showPanel(activity: Activity) {
        show(activity, TSHType.TICKETS, null)
    }

    fun showTicketPanel(activity: Activity, ticketId: String?) {
        show(activity, TSHType.TICKET_DETAIL, ticketId)
    }

    private fun show(activity: Activity, type: TSHType, ticketId: String?) {
        // Closing, clearing and showing run on the UI thread in this order, so the old dialog is
        // gone before the new one is made.
        activity.runOnUiThread {
            closePanel()
            UploadFileManager.sharedInstance().clear()
            val appearance = TSHybridKotlin.sharedInstance().appearance
            // Icon 0 means the default icon, as in the activity panel.
            dialogController = TSHybridWebViewDialogControllerSingleton.showPanel(
                activity,
                type,
                appearance?.backBtnIcon?.takeIf { it != 0 },
                appearance?.exitBtnIcon?.takeIf { it != 0 },
                appearance?.headerBackgroundColor,
                ticketId
            )
        }
    }

    /**
     * Closes the open dialog, if any, and releases it. The dialog's own close comes back here and
     * then finds nothing left to do.
     */
    fun closePanel() {
        val controller = dialogController ?: return
        // Cleared before close(), so re-entry from the dialog's own close returns at the line
        // above.
        dialogController = null
        if (controller.isShowing) {
            controller.close()
        }
        // Runs even when the dialog was no longer showing.
        controller.onDestroy()
    }

    /**
     * Null after TSHybridKotlin.destroy() until a repayment is registered again.
     */
    fun getRepayment(): IGPCRepayment? = TSHybridKotlin.sharedInstance().repayment
}
