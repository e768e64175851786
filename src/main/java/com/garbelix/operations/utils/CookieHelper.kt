/*
 * Stores cookie strings by key in the private "OPS_COOKIES.profile" preferences file, which
 * saveCookie and getCookie share; the constants are the keys.
 */
package com.garbelix.operations.utils

import android.content.Context

const val TSH_SESSION = "TSH_SESSION"
const val LIVE_CHAT_SESSION = "LIVE_CHAT_SESSION"
const val GAME_COMMUNITY = "GAME_COMMUNITY"
const val PRIME_MEMBERSHIP_SESSION = "PRIME_MEMBERSHIP_SESSION"

fun saveCookie(context: Context, key: String, cookie: String) {
    // commit writes synchronously, so the value is on disk before the call returns.
    context.getSharedPreferences("OPS_COOKIES.profile", Context.MODE_PRIVATE)
        .edit().putString(key, cookie).commit()
}

fun getCookie(context: Context, key: String, defaultValue: String): String {
    return context.getSharedPreferences("OPS_COOKIES.profile", Context.MODE_PRIVATE)?.getString(key, defaultValue) ?: ""
}
