/*
 * Callbacks a host implements to supply a module name and to act on view operations: title,
 * closing, navigation, nav-bar styling, and product queries or repayment that get the WebView.
 */
package com.garbelix.operations.base

import android.webkit.WebView

interface IJavaScriptOperationListener {
    fun getModuleName(): String

    fun onSetTitle(title: String?)

    fun onCloseView()

    fun onTurnTo(type: String?, mode: Int)

    fun onSetNavBarBackGround(color: String?)

    fun setNavBarCloseButton(isHidden: Boolean)

    fun onQueryProducts(webview: WebView)

    fun onRepay(productId: String, num: String, webview: WebView)
}
