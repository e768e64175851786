/*
 * Wraps android.util.Log with an "[OPS]" prefix and two global switches. sEnabel gates every
 * level, and sDebugModel additionally gates v and d. The static block installs an adapter that
 * forwards the migrate Log calls to these methods, but only once this class has been initialized.
 */
package com.garbelix.operations.utils;

import com.garbelix.operations.migrate.utils.Log;

public class LogUtils {
  public static final String PREFIX = "[OPS]";
  /**
   * On by default. When false, every level returns before logging.
   */
  public static boolean sEnabel = true;
  /**
   * Off by default, so v and d output appears only after setDebugModel(true).
   */
  public static boolean sDebugModel = false;

  static {
    //初始化 OpsLog
    Log.setsAdapter(new Log.LogAdapter() {
      @Override
      public void v(String tag, String msg) {
        LogUtils.v(tag, msg);
      }

      @Override
      public void d(String tag, String msg) {
        LogUtils.d(tag, msg);
      }

      @Override
      public void i(String tag, String msg) {
        LogUtils.i(tag, msg);
      }

      @Override
      public void w(String tag, String msg) {
        LogUtils.w(tag, msg);
      }

      @Override
      public void e(String tag, String msg) {
        LogUtils.e(tag, msg);
      }

      @Override
      public void d(String tag, String msg, Throwable tr) {
        LogUtils.d(tag, msg, tr);
      }

      @Override
      public void i(String tag, String msg, Throwable tr) {
        LogUtils.i(tag, msg, tr);
      }

      @Override
      public void w(String tag, String msg, Throwable tr) {
        LogUtils.w(tag, msg, tr);
      }

      @Override
      public void e(String tag, String msg, Throwable tr) {
        LogUtils.e(tag, msg, tr);
      }
    });
  }

  public static boolean isEnabel() {
    return sEnabel;
  }

  public static void setEnabel(boolean enabel) {
    sEnabel = enabel;
  }

  public static boolean isDebugModel() {
    return sDebugModel;
  }

  public static void setDebugModel(boolean debugModel) {
    sDebugModel = debugModel;
  }

  public static void v(String tag, String msg) {
    if (!isEnabel()) {
      return;
    }
    if (!isDebugModel()) {
      return;
    }
    // The prefix is joined with no space. Example: "[OPS]randomIntValue:42".
    android.util.Log.v(tag, PREFIX + msg);
  }

  public static void d(String tag, String msg) {
    if (!isEnabel()) {
      return;
    }
    if (!isDebugModel()) {
      return;
    }
    android.util.Log.d(tag, PREFIX + msg);
  }

  public static void i(String tag, String msg) {
    if (!isEnabel()) {
      return;
    }
    android.util.Log.i(tag, PREFIX + msg);
  }
  /**
   * Delegates with a null throwable, which android.util.Log accepts.
   */
  public static void w(String tag, String msg) {
    w(tag, msg, null);
  }

  public static void e(String tag, String msg) {
    e(tag, msg, null);
  }

  public static void d(String tag, String msg, Throwable tr) {
    if (!isEnabel()) {
      return;
    }
    if (!isDebugModel()) {
      return;
    }
    android.util.Log.d(tag, PREFIX + msg, tr);
  }

  public static void i(String tag, String msg, Throwable tr) {
    if (!isEnabel()) {
      return;
    }
    android.util.Log.i(tag, PREFIX + msg, tr);
  }

  public static void w(String tag, String msg, Throwable tr) {
    if (!isEnabel()) {
      return;
    }
    android.util.Log.w(tag, PREFIX + msg, tr);
  }

  public static void e(String tag, String msg, Throwable tr) {
    if (!isEnabel()) {
      return;
    }
    android.util.Log.e(tag, PREFIX + msg, tr);
  }

  /**
   * Logs under an empty tag at debug level, so it is subject to both switches.
   */
  public static void d(String msg) {
    d("", msg);
  }
}
