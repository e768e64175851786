/*
 * Fetches a web SSO token and the game id from the host's proxy, builds the ticket page URL for
 * the requested type, and loads it into the dialog controller's WebView on the host's UI thread.
 * The repayment flag and ticket id are read from the controller when the token arrives, not when
 * the runnable is built.
 */
package com.garbelix.tsh.ui

import android.text.TextUtils
import com.garbelix.operations.base.CompatProxyManager
import com.garbelix.operations.compact.OperationsCompatProxy
import com.garbelix.operations.utils.LogUtils
import com.garbelix.operations.utils.tshWebTicket
import com.garbelix.operations.utils.tsxhTicketDetail
import com.garbelix.operations.utils.tsxhWebList
import com.garbelix.operations.utils.tsxhWebRepayment
import com.garbelix.tsh.bean.TSHType

/**
 * Loads the ticket dialog's page: fetches the web SSO token from the host's proxy, builds the
 * ticket URL of the given type and loads it with the dialog's headers. Without a token nothing is
 * loaded.
 */
class LoadUiRunnable(private val controller: TSHybridWebViewDialogController, private val type: TSHType?) : Runnable {

    override fun run() {
        val proxy = CompatProxyManager.sharedInstance().proxy
        // The game id is read once, before the token request, and is captured for the callback.
        val gameId: String? = proxy.getGameId()
        proxy.getSSOTokenForWeb(object : OperationsCompatProxy.GetWebSSOTokenListener {
            override fun onComplete(errorCode: String?, token: String?) {
                // A null or empty token ends the load here, leaving the WebView on whatever it
                // showed before.
                if (TextUtils.isEmpty(token)) {
                    LogUtils.e("LoadUiRunnable", "token is empty:$errorCode")
                    return
                }
                val context = controller.context
                // Whether repayment is offered is read at callback time, so it reflects the
                // controller's state once the token is ready.
                val payable = controller.isRepaymentAble()
                // A null type, or any type not listed such as TICKETS, falls through to the
                // general ticket page.
                val url: String = when (type) {
                    TSHType.LIST -> tsxhWebList(context, gameId, token, payable)
                    TSHType.TICKET_DETAIL -> tsxhTicketDetail(context, gameId, token, payable, controller.getTicketId())
                    TSHType.REPAYMENT -> tsxhWebRepayment(context, gameId, token, payable)
                    else -> tshWebTicket(context, gameId, token, payable)
                }
                // The token callback may arrive off the UI thread, so loadUrl is posted to the
                // host activity. If the host or WebView is null, nothing is loaded.
                controller.host?.runOnUiThread { controller.webView?.loadUrl(url, controller.commonHeaders) }
            }
        })
    }
}
