package com.garbelix.operations.utils

import android.content.Context
import android.net.ConnectivityManager
import com.garbelix.operations.base.CompatProxyManager
import com.garbelix.operations.sdk.BuildConfig

/**
 * The screen size in pixels, e.g. "1080x2340".
 */
fun getDeviceDisplay(context: Context): String {
    val metrics = context.resources.displayMetrics
    return "${metrics.widthPixels}x${metrics.heightPixels}"
}

/**
 * The active network's type name ("WIFI", "MOBILE", ...), or "NONE" without a connection.
 */
fun getNetworkState(context: Context): String {
    return try {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when no network is active.
        val info = manager.activeNetworkInfo
        if (info != null && info.isConnected) info.typeName else "NONE"
    } catch (e: Exception) {
        // A missing permission or service also ends here and gives "NONE".
        LogUtils.e("DeviceHelper", "", e)
        "NONE"
    }
}

/**
 * The panels' WebView user agent: "gameId/appVersion httpAgent OperationsSDK/sdkVersion".
 */
fun generate(context: Context): String {
    // http.agent can be null, and StringBuilder then appends the text "null".
    return StringBuilder()
        .append(CompatProxyManager.sharedInstance().proxy.getGameId()).append("/")
        .append(getAppVersionName(context))
        .append(" ")
        .append(System.getProperty("http.agent"))
        .append(" OperationsSDK/")
        .append(BuildConfig.SDK_VERSION_NAME)
        .toString()
}
