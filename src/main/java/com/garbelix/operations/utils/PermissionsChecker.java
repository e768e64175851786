/*
 * Checks runtime permissions through ContextCompat. lacksPermissions is true if any listed
 * permission is denied and false for an empty list. The storage helper is its negation for
 * WRITE_EXTERNAL_STORAGE.
 */
package com.garbelix.operations.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionsChecker {
  public static final String TAG = "PermissionsChecker";

  public static boolean isWriteExternalStoragePermissionGranted(Context context) {
    return !PermissionsChecker.lacksPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  public static boolean lacksPermissions(Context context, String... permissions) {
    for (String permission : permissions) {
      // Stops at the first denied permission.
      if (lacksPermission(context, permission)) {
        return true;
      }
    }
    return false;
  }

  public static boolean lacksPermission(Context context, String permission) {
    // checkSelfPermission returns only granted or denied.
    return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
  }
}
