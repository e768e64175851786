/*
 * Reads the app's label, version code and version name from the PackageManager entry for the app's
 * own package. Any failure is logged and an empty string or zero is returned instead;
 * CustomAppName, when non-empty, replaces the label.
 */
package com.garbelix.operations.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.text.TextUtils
import android.util.Log

fun getAppName(context: Context): String {
    if (!TextUtils.isEmpty(CustomAppName)) {
        return CustomAppName;
    }
    try {
        val pi: PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // A zero labelRes or a null applicationInfo throws; the exception is caught and the method
        // returns an empty string.
        return pi.applicationInfo!!.labelRes.let { context.resources.getString(it) }
    } catch (e: Exception) {
        Log.e("VersionInfo", "Exception", e)
    }
    return ""
}

fun getAppVersionCode(context: Context): Int {
    var versionCode = 0

    try {
        val pi: PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        versionCode = pi.versionCode
    } catch (e: Exception) {
        Log.e("VersionInfo", "Exception", e)
    }

    return versionCode
}

fun getAppVersionName(context: Context?): String {
    var versionName = ""
    try {
        val pi: PackageInfo? = context?.packageManager?.getPackageInfo(context.packageName, 0)
        // A null context or a null versionName is turned into a NullPointerException, so the case
        // is logged and an empty string is returned.
        versionName = pi?.versionName ?: throw NullPointerException()
    } catch (e: Exception) {
        Log.e("VersionInfo", "Exception", e)
    }
    if (versionName.length <= 0) {
        versionName = ""
    }
    return versionName
}

public var CustomAppName: String = "";
