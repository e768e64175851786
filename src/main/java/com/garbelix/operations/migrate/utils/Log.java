/*
 * Every static method reads the shared sAdapter at call time and forwards to the matching adapter
 * method, so a swapped adapter takes effect from the next message.
 */
package com.garbelix.operations.migrate.utils;

/**
 * Logging facade of the operations core. The output goes to the adapter that
 * com.garbelix.operations.utils.LogUtils installs when it loads; until then messages are dropped.
 */
public class Log {

    /**
     * Receives the forwarded messages; v and the throwable forms of d and i are declared, but no
     * static method here calls them.
     */
    public interface LogAdapter {
        void v(String tag, String msg);

        void d(String tag, String msg);

        void i(String tag, String msg);

        void w(String tag, String msg);

        void e(String tag, String msg);

        void d(String tag, String msg, Throwable tr);

        void i(String tag, String msg, Throwable tr);

        void w(String tag, String msg, Throwable tr);

        void e(String tag, String msg, Throwable tr);
    }

    /**
     * Public and unsynchronized; a null value silences all output.
     */
    public static LogAdapter sAdapter;

    /**
     * Passing null turns logging off again.
     */
    public static void setsAdapter(LogAdapter adapter) {
        sAdapter = adapter;
    }

    public static void d(String tag, String msg) {
        if (sAdapter != null) {
            sAdapter.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (sAdapter != null) {
            sAdapter.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (sAdapter != null) {
            sAdapter.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (sAdapter != null) {
            sAdapter.e(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (sAdapter != null) {
            sAdapter.w(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (sAdapter != null) {
            sAdapter.e(tag, msg, tr);
        }
    }
}
