/*
 * Collects which requested permissions are missing and reports access at once when none is missing
 * or the device is below Android M; otherwise it asks the system. The later callback splits the
 * answer into denied and "don't ask again" permissions. The context, request code, permissions and
 * result must be set before requestPermission, and the same request code ties the answer back to
 * this object. When onDismissAsk leaves permanently denied permissions unhandled, the app's
 * settings page opens.
 */
package com.garbelix.operations.utils.easypermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.garbelix.operations.utils.PermissionHelperKt;
import com.garbelix.operations.utils.PermissionsChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and reports the outcome to an EasyPermissionResult. The activity
 * must pass its onRequestPermissionsResult on to this object.
 */
public class EasyPermission {
    private Activity context;
    private int requestCode;
    /**
     * Empty by default, so a request with no permissions set reports access immediately.
     */
    private String[] perms = new String[0];
    private EasyPermissionResult result;

    public void setContext(Activity context) {
        this.context = context;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setPerms(String... perms) {
        this.perms = perms;
    }

    public void setResult(EasyPermissionResult result) {
        this.result = result;
    }

    /**
     * Reports access at once when everything is granted, else asks the user for what is missing.
     */
    public void requestPermission() {
        List<String> denied = new ArrayList<>();
        for (String perm : perms) {
            if (PermissionsChecker.lacksPermission(context, perm)) {
                denied.add(perm);
            }
        }
        // Below M there is no runtime request, so access is reported whatever the check found.
        if (denied.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (result != null) {
                result.onPermissionsAccess(requestCode);
            }
            return;
        }
        // requestPermissions exists only from M on; the version check above keeps older devices
        // from reaching it.
        context.requestPermissions(denied.toArray(new String[0]), requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Activity activity) {
        // An empty result means the request was interrupted: nothing is reported.
        if (requestCode != this.requestCode || result == null || grantResults.length == 0) {
            return;
        }
        List<String> denied = new ArrayList<>();
        List<String> neverAsk = new ArrayList<>();
        // Bounded by both arrays, so arrays of different lengths can't be indexed past their end.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                // After a denial, a false rationale answer means the user chose never to be asked
                // again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !activity.shouldShowRequestPermissionRationale(permissions[i])) {
                    neverAsk.add(permissions[i]);
                }
            }
        }
        if (denied.isEmpty()) {
            result.onPermissionsAccess(requestCode);
            return;
        }
        // onPermissionsDismiss gets every denied permission, the never-ask ones included, before
        // onDismissAsk gets those alone.
        result.onPermissionsDismiss(requestCode, denied);
        if (!neverAsk.isEmpty() && !result.onDismissAsk(requestCode, neverAsk)) {
            PermissionHelperKt.gotoAppPermissionSettingPage(activity);
        }
    }
}
