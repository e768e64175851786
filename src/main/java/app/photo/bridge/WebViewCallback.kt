package app.photo.bridge

import android.webkit.WebView

interface WebViewCallback {
    /**
     * onLoadPayItems receives the WebView before onBuyItem passes it again per call.
     */
    fun onLoadPayItems(webView: WebView)
    fun onNavBarColor(color:String?)
    fun onTitle(title:String?)
    fun onBuyItem(productId:String,num:String,webView: WebView)
}
