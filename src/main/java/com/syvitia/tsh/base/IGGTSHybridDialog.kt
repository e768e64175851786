/*
 * Opens, shows, hides and closes a single hybrid dialog for an Activity, keeping the current
 * dialog in dialogController. showPanel, showTicketPanel and onNewIntent each cancel all uploads
 * in UploadManager on the UI thread, then build a new dialog of a chosen TSHType with the
 * inherited appearance icons and header colour. show and hide act only on the dialog already
 * created. closePanel dismisses it, clears the field and resets TSHybridDialog. Permission and
 * activity results go to the current dialog, if there is one.
 */
package com.syvitia.tsh.base

import android.app.Activity
import android.content.Intent
import android.util.Log
import app.photo.bridge.TSHybridDialog
import app.photo.upload.UploadManager
import com.syvitia.tsh.bean.IGGTSHybridAppearance
import com.garbelix.tsh.bean.TSHType

class IGGTSHybridDialog : BaseTSHybrid() {

    /**
     * The instance is created lazily under a lock, so concurrent first calls share one object.
     * destroy clears it, so the next call builds a fresh one.
     */
    companion object {
        private var instance: IGGTSHybridDialog? = null
        const val TAG = "IGGTSHybrid"

        @Synchronized
        fun sharedInstance(): IGGTSHybridDialog {
            if (instance == null) {
                instance = IGGTSHybridDialog()
            }
            return instance!!
        }
    }

    /**
     * This stays null until an opening method's UI-thread block runs, and each opening replaces
     * it.
     */
    private var dialogController: TSHybridDialog? = null

    override val type: String
        get() = "TYPE_DIALOG"

    fun showPanel(activity: Activity) {
        // Off the UI thread this block is posted, so dialogController may still hold the old value
        // right after showPanel returns.
        activity.runOnUiThread {
            UploadManager.getInstance().cancelAll()
            dialogController = TSHybridDialog.createDialog(
                activity,
                TSHType.TICKETS,
                appearanceValue?.backBtnIcon,
                appearanceValue?.exitBtnIcon,
                appearanceValue?.headerBackgroundColor
            )
        }
    }

    fun showTicketPanel(activity: Activity, ticketId: String) {
        activity.runOnUiThread {
            UploadManager.getInstance().cancelAll()
            dialogController = TSHybridDialog.createDialog(
                activity,
                TSHType.TICKET_DETAIL,
                appearanceValue?.backBtnIcon,
                appearanceValue?.exitBtnIcon,
                appearanceValue?.headerBackgroundColor,
                ticketId
            )
        }
    }

    /**
     * Once cleared, show, hide and result forwarding do nothing until a panel is opened again.
     */
    fun closePanel() {
        dialogController?.dismiss()
        dialogController = null
        TSHybridDialog.reset()
    }

    override fun destroy() {
        super.destroy()
        instance = null
    }

    fun show(activity: Activity) {
        activity.runOnUiThread {
            dialogController?.show()
        }
    }

    fun hide(activity: Activity) {
        activity.runOnUiThread {
            dialogController?.hide()
        }
    }

    /**
     * Nothing opens when KEY_TSH_DIALOG is absent. An unrecognised key such as "SHOW_OTHER" falls
     * back to LIST. The ticket id is passed for every type and may be null.
     */
    fun onNewIntent(activity: Activity, intent: Intent) {
        Log.d(TAG, "showPanel with intent")
        activity.runOnUiThread {
            val theKey: String? = intent.getStringExtra("KEY_TSH_DIALOG")
            val ticketID: String? = intent.getStringExtra("TICKET_DETAIL_ID")
            if (theKey != null) {
                val type: TSHType = when (theKey) {
                    "SHOW_TICKET_DETAIL" -> TSHType.TICKET_DETAIL
                    "SHOW_TICKETS" -> TSHType.TICKETS
                    "SHOW_TICKETS_LIST" -> TSHType.LIST
                    "SHOW_REPAYMENT" -> TSHType.REPAYMENT
                    else -> TSHType.LIST
                }
                Log.d(TAG, "TSHType:${type}")
                UploadManager.getInstance().cancelAll()
                dialogController = TSHybridDialog.createDialog(
                    activity,
                    type,
                    appearanceValue?.backBtnIcon,
                    appearanceValue?.exitBtnIcon,
                    appearanceValue?.headerBackgroundColor,
                    ticketID
                )
            }
        }
    }

    /**
     * If no dialog exists, the results are dropped.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        dialogController?.onPermissionsResult(requestCode, permissions, grantResults)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        dialogController?.onActivityResult(requestCode, resultCode, data)
    }
}
