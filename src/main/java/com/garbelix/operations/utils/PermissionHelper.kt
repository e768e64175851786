package com.garbelix.operations.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * Opens this app's page in the system settings, where the user can grant a denied permission.
 */
fun gotoAppPermissionSettingPage(activity: Activity) {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
    intent.data = Uri.fromParts("package", activity.packageName, null)
    // Needed when the settings page is started outside the activity's own task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // If no activity handles the intent, the failure is only logged and nothing opens.
    try {
        activity.startActivity(intent)
    } catch (e: Exception) {
        LogUtils.e("PermissionHelper", "", e)
    }
}
