/*
 * Parses a decimal string to an int, returning 0 and logging the exception when parsing fails,
 * including null or out-of-range input.
 */
package com.garbelix.operations.migrate.utils.safelang;

import com.garbelix.operations.migrate.utils.Log;

public class Integer {
  public static final String TAG = "Integer.parseIntSafety";

  public static int parseIntSafety(String source) {
    // Stays 0 on any failure, so callers cannot tell a bad string from a real "0".
    int value = 0;
    try {
      value = java.lang.Integer.parseInt(source);
    } catch (Exception e) {
      Log.e(TAG, "", e);
    }
    return value;
  }
}
