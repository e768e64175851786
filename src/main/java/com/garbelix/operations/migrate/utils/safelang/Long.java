/*
 * Parses a decimal string to a long, returning 0 and logging the exception when parsing fails,
 * including null or out-of-range input.
 */
package com.garbelix.operations.migrate.utils.safelang;

import com.garbelix.operations.migrate.utils.Log;

public class Long {
  public static final String TAG = "Long.parseLongSafety";
  public static long parseLongSafety(String source) {
    // Stays 0 on any failure, so callers cannot tell a bad string from a real "0".
    long value = 0;
    try {
      value = java.lang.Long.parseLong(source);
    } catch (Exception e) {
      Log.e(TAG, "", e);
    }
    return value;
  }
}
