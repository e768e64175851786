/*
 * Wraps one private SharedPreferences file, opened at construction, with typed getters that fall
 * back to zero, false or an empty string for absent keys, and setters that write synchronously via
 * commit.
 */
package app.util.common

import android.content.Context
import android.content.SharedPreferences

class PrefsStore(context: Context, fileName: String) {
    val context: Context
    val fileName: String
    var preferences: SharedPreferences?

    init {
        this.context = context
        this.fileName = fileName
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
    }

    operator fun contains(key: String): Boolean {
        return preferences!!.contains(key)
    }

    /**
     * Never returns null despite the nullable type: a missing key yields 0, the same as a stored
     * 0, so use contains to tell them apart.
     */
    fun getLong(key: String): Long? {
        return preferences!!.getLong(key, 0)
    }

    fun getInt(key: String): Int? {
        return preferences!!.getInt(key, 0)
    }

    fun getBoolean(key: String): Boolean {
        return preferences!!.getBoolean(key, false)
    }

    fun getString(key: String): String {
        return preferences!!.getString(key, "")!!
    }

    val all: Map<String, *>
        get() = preferences!!.all

    /**
     * A null value throws NullPointerException before anything is written; commit blocks until the
     * file is saved.
     */
    fun putInt(key: String, value: Int?) {
        val editor = preferences!!.edit()
        editor.putInt(key, value!!).commit()
    }

    fun putLong(key: String, value: Long?) {
        val editor = preferences!!.edit()
        editor.putLong(key, value!!).commit()
    }

    fun putBoolean(key: String, value: Boolean) {
        preferences!!.edit().putBoolean(key, value).commit()
    }

    fun putString(key: String, value: String) {
        preferences!!.edit().putString(key, value).commit()
    }
}
