/*
 * Entry point that builds, configures and shows the TSH ticket dialog, and closes it by posting an
 * event. showPanel puts its arguments into a TSHDialogConfig and applies it. It then attaches the
 * host activity and shows the dialog, returning the controller so the caller can forward activity
 * and permission results to it. closePanel does not touch any dialog object and only posts a close
 * event.
 */
package com.garbelix.tsh.ui

import android.app.Activity
import com.garbelix.operations.utils.EventHub
import com.garbelix.tsh.bean.TSHType
import com.garbelix.tsh.ui.TSHybridWebViewDialogController.Companion.TSHDialogConfig

/**
 * 提工入口类
 */
object TSHybridWebViewDialogControllerSingleton {
    /**
     * factory
     * 调用WebviewDialogController展示工单面板
     * @param backBtnBackground      返回按钮背景
     * @param exitBtnBackground      关闭按钮背景
     * @param headerBackgroundColor  @link BaseWebViewDialog.Companion.Config.setHeaderBackgroundColor
     * @param ticketId               工单 id
     * -----------------------------------------------------------------
     * 建议宿主通用使用该方法来完成提工页面的唤起
     */
    fun showPanel(
        activity: Activity,
        type: TSHType,
        backBtnBackground: Int?,
        exitBtnBackground: Int?,
        headerBackgroundColor: String?,
        ticketId: String? = null): TSHybridWebViewDialogController {
        val dialogController = TSHybridWebViewDialogController(activity)
        val config = TSHDialogConfig()
        config.type = type
        config.backBtnBackground = backBtnBackground
        config.exitBtnBackground = exitBtnBackground
        config.headerBackgroundColor = headerBackgroundColor
        config.ticketId = ticketId
        // setConfig runs before show so that type, which load() reads, is already set, and the
        // host activity is attached before the dialog appears.
        dialogController.run {
            this.setConfig(config)
            this.setHostActivity(activity)
            this.show()
        }
        return dialogController
    }

    fun closePanel() {
        // The module name "TSH" is the same one the controller returns from getModuleName().
        EventHub.postEvent("ACTION_PANEL_CLOSE", "TSH")
    }
}
