/*
 * Only stub is exposed to JavaScript; methodName and handler are plain Kotlin.
 */
package app.photo.bridge

import android.webkit.JavascriptInterface

interface JsHandler {
    @JavascriptInterface
    fun stub()
    fun methodName():String
    fun handler()
}
