package com.syvitia.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * A named key/value file (SharedPreferences). Missing keys read as "", 0 or false.
 */
public class LocalStorage {
    private final SharedPreferences preferences;

    public LocalStorage(Context context, String name) {
        // MODE_PRIVATE limits the file to this app. Every instance with the same name reads and
        // writes one file.
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String readString(String key) {
        return preferences.getString(key, "");
    }

    public boolean readBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public int readInt(String key) {
        return preferences.getInt(key, 0);
    }

    public long readLong(String key) {
        return preferences.getLong(key, 0L);
    }

    public void writeString(String key, String value) {
        // apply() writes to disk in the background. The new value is readable at once within this
        // process.
        preferences.edit().putString(key, value).apply();
    }

    public void writeBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void writeInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void writeLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public Transaction getTransaction() {
        return new Transaction();
    }

    /** Several writes applied together by end(). */
    public class Transaction {
        private SharedPreferences.Editor editor;

        /**
         * Must run before any write; otherwise the editor is null and the writes throw.
         */
        public void start() {
            editor = preferences.edit();
        }

        public void writeString(String key, String value) {
            editor.putString(key, value);
        }

        public void writeBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
        }

        public void end() {
            // Nothing reaches the file before end(). Calling start() again replaces the editor,
            // and its unapplied writes are lost.
            editor.apply();
        }
    }
}
