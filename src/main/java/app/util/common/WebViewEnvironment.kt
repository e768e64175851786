package app.util.common

import android.content.Context
import android.webkit.CookieManager

/**
 * Makes the WebViews keep cookies: the ticket pages hold their session in one, which the panel
 * stores when a page finishes and the uploads send back.
 */
object WebViewEnvironment {
    fun init(context: Context) {
        // This applies to every WebView in the process; the context is not used.
        CookieManager.getInstance().setAcceptCookie(true)
    }
}
