/*
 * Only stub is exposed to WebView JavaScript; methodName and handler are plain Kotlin calls.
 */
package com.garbelix.operations.base

import android.webkit.JavascriptInterface

interface IJavaScriptHandler {

    @JavascriptInterface
    fun stub()

    fun methodName(): String

    fun handler()
}
