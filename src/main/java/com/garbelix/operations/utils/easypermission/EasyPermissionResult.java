package com.garbelix.operations.utils.easypermission;

import java.util.List;

/**
 * Outcome of an EasyPermission request; override what the caller needs.
 */
public class EasyPermissionResult {
    /**
     * Every requested permission is granted.
     */
    public void onPermissionsAccess(int requestCode) {
    }

    /**
     * These permissions were denied.
     */
    public void onPermissionsDismiss(int requestCode, List<String> permissions) {
    }

    /**
     * These permissions were denied with "don't ask again". Return true when the caller handles
     * it; false opens the app's settings page.
     */
    public boolean onDismissAsk(int requestCode, List<String> permissions) {
        // By default a "don't ask again" denial opens the app's settings page; override and return
        // true to handle it in the caller instead.
        return false;
    }
}
