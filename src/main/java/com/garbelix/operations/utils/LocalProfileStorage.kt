/*
 * Wraps one private SharedPreferences file, named by fileName, with typed accessors. Reads fall
 * back to false, 0, 0L or an empty string when a key is missing, and each write is committed
 * synchronously.
 */
package com.garbelix.operations.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * @来源 仅用于保存Profile中所需要存储的数据
 */
class LocalProfileStorage(val context: Context, val fileName: String) {

    private var preferences: SharedPreferences =
            context.getSharedPreferences(fileName, Context.MODE_PRIVATE)

    val all: Map<String, *>
        get() = preferences.all

    fun keyExists(key: String): Boolean {
        return preferences.contains(key)
    }

    fun readBoolean(key: String): Boolean {
        return preferences.getBoolean(key, false)
    }

    /**
     * Although typed as nullable, this never returns null; a missing key reads as 0, so use
     * keyExists to tell it apart from a stored 0.
     */
    fun readInt(key: String): Int? {
        return preferences.getInt(key, 0)
    }

    fun readLong(key: String): Long? {
        return preferences.getLong(key, 0L)
    }

    fun readString(key: String): String {
        return preferences.getString(key, "") ?: ""
    }

    fun writeBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).commit()
    }

    /**
     * value must not be null; !! throws before anything is written.
     */
    fun writeInt(key: String, value: Int?) {
        preferences.edit().putInt(key, value!!).commit()
    }

    fun writeLong(key: String, value: Long?) {
        preferences.edit().putLong(key, value!!).commit()
    }

    fun writeString(key: String, value: String) {
        preferences.edit().putString(key, value).commit()
    }
}
