package app.photo.bridge

import android.webkit.WebView

interface WebViewCallback {
    /**
     * attach receives the WebView before callNative passes it again per call.
     */
    fun attach(webView: WebView)
    fun onFailure(msg:String?)
    fun onMessage(message:String?)
    fun callNative(methodName:String,params:String,webView: WebView)
}
