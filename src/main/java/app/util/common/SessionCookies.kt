/*
 * Stores and reads cookie strings by key in one private preferences file used by every call,
 * writing synchronously with commit.
 */
package app.util.common

import android.content.Context
import android.content.SharedPreferences

object SessionCookies {
    const val sessionCookieName: String = "TSH_SESSION"

    fun saveCookie(context: Context, key: String, cookie: String) {
        this.getSharedPreferences(context)!!.edit().putString(key, cookie).commit()
    }

    /**
     * The defaultValue argument is returned when the key is absent.
     */
    fun loadCookie(context: Context, key: String, defaultValue: String) : String{
        return this.getSharedPreferences(context)!!.getString(key, defaultValue)!!
    }

    /**
     * Opened on each call rather than cached; both public methods go through here.
     */
    private fun getSharedPreferences(context: Context): SharedPreferences? {
        return context.getSharedPreferences("TSH_COOKIES.profile", Context.MODE_PRIVATE)
    }
}
