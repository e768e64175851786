/*
 * Reads the app's label, version name and version code from its own package info, logging any
 * exception and returning an empty string or 0 instead.
 */
package app.util.common

import android.content.Context
import android.util.Log

object VersionInfo {
    fun getAppLabel(context: Context): String {
        return try {
            var id: Int =
                context.packageManager.getPackageInfo(context.packageName, 0).applicationInfo.labelRes
            context.resources.getString(id)
        } catch (e: Exception) {
            Log.e("VersionInfo", "Exception", e)
            ""
        }
    }

    fun getVersionName(context: Context?): String {
        return try {
            // A null context becomes a NullPointerException, so it takes the same catch path and
            // yields an empty string.
            val packageInfo = context?.packageManager?.getPackageInfo(context.packageName, 0) // getting version name
                ?: throw NullPointerException()
            val currentVersion: String = packageInfo.versionName
            if (currentVersion.length > 0) currentVersion else ""
        } catch (e: Exception) {
            Log.e("VersionInfo", "Exception", e)
            ""
        }
    }

    fun getVersionCode(context: Context): Int {
        var result = 0
        try {
            // The int versionCode field is deprecated on newer platforms; result stays 0 if the
            // lookup fails.
            result = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: Exception) {
            Log.e("VersionInfo", "Exception", e)
        }
        return result
    }
}
