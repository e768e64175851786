/*
 * Opens a screen where the user can change this app's permissions, choosing a vendor-specific
 * settings activity by Build.MANUFACTURER and falling back to the standard app details page.
 * openAppPermissionSettings is the entry point and hands the app's own package name to one
 * per-vendor opener. Several openers catch launch failures and retry with openAppDetailsSettings;
 * others call launchPackageLauncher to start a named package's launcher activity. The Xiaomi path
 * reads the ro.miui.ui.version.name system property to pick its component. isPermissionDenied and
 * isAnyPermissionDenied check runtime grants through ContextCompat and are independent of the
 * settings openers.
 */
package app.util.common

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.content.ContextCompat
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object PermissionUtils {
    val TAG = "PermissionHelper"

    @JvmStatic
    fun isAnyPermissionDenied(context: Context, vararg perms: String): Boolean {
        // Stops at the first denied permission and returns true; an empty vararg never enters the
        // loop and returns false.
        for (info in perms) {
            if (isPermissionDenied(context, info)) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun openAccessLockSettings(context: Context, packageName: String) {
        try {
            // The string passed in becomes the intent action, and the explicit component set below
            // selects the target activity.
            val intent = Intent(packageName)
            intent.component = ComponentName(
                "com.android.settings",
                "com.android.settings.Settings\$AccessLockSummaryActivity"
            )
            // Any exception from the start, not only ActivityNotFoundException, falls back to the
            // app details page for the same package.
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "", e)
            openAppDetailsSettings(context, packageName)
        }
    }

    @JvmStatic
    fun openHuaweiPermissionSettings(context: Context, packageName: String) {
        try {
            val localIntent = Intent(packageName)
            // Assigning flags replaces any existing flags; NEW_TASK allows the start from a
            // Context that is not an Activity.
            localIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            localIntent.component = ComponentName(
                "com.huawei.systemmanager",
                "com.huawei.permissionmanager.ui.MainActivity"
            )
            context.startActivity(localIntent)
        } catch (e: Exception) {
            Log.e(TAG, "", e)
            openAppDetailsSettings(context, packageName)
        }
    }

    @JvmStatic
    fun openMeizuPermissionSettings(context: Context, packageName: String) {
        try {
            val intent = Intent("com.meizu.safe.security.SHOW_APPSEC")
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // Here the packageName argument is passed as an extra, not as the intent action.
            intent.putExtra("packageName", packageName)
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "", e)
            openAppDetailsSettings(context, packageName)
        }
    }

    @JvmStatic
    fun openOppoPermissionSettings(context: Context, packageName: String) {
        // If the target package is not installed, launchPackageLauncher returns without opening
        // anything and without a fallback.
        launchPackageLauncher(context, packageName, "com.coloros.safecenter")
    }

    @JvmStatic
    fun openSamsungPermissionSettings(context: Context, packageName: String) {
        // No vendor screen is tried; this goes straight to the standard details page.
        openAppDetailsSettings(context, packageName)
    }

    @JvmStatic
    fun openSonyPermissionSettings(context: Context, packageName: String) {
        try {
            val intent = Intent(packageName)
            intent.component = ComponentName(
                "com.sonymobile.cta",
                "com.sonymobile.cta.SomcCTAMainActivity"
            )
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "", e)
            openAppDetailsSettings(context, packageName)
        }
    }

    @JvmStatic
    fun openXiaomiPermissionSettings(context: Context, packageName: String) {
        //获得MIUI版本信息
        val version = miuiVersionName
        val intent = Intent()
        // V6 and V7 use AppPermissionsEditorActivity, while V8 and V9 use
        // PermissionsEditorActivity; both pass the package under extra_pkgname.
        if (version == "V6" || version == "V7") {
            intent.action = "miui.intent.action.APP_PERM_EDITOR"
            intent.setClassName(
                "com.miui.securitycenter",
                "com.miui.permcenter.permissions.AppPermissionsEditorActivity"
            )
            intent.putExtra("extra_pkgname", packageName)
        } else if (version == "V8" || version == "V9") {
            intent.action = "miui.intent.action.APP_PERM_EDITOR"
            intent.setClassName(
                "com.miui.securitycenter",
                "com.miui.permcenter.permissions.PermissionsEditorActivity"
            )
            intent.putExtra("extra_pkgname", packageName)
        } else {
            openAppDetailsSettings(context, packageName)
            return
        }
        // This start is not wrapped in a try, so a missing activity propagates to the caller
        // instead of falling back to the details page.
        context.startActivity(intent)
    }

    @JvmStatic
    fun openVivoPermissionSettings(context: Context, packageName: String) {
        launchPackageLauncher(context, packageName, "com.bairenkeji.icaller")
    }

    @JvmStatic
    fun isPermissionDenied(context: Context, perm: String): Boolean {
        // checkSelfPermission returns either GRANTED or DENIED, so this is true only for DENIED.
        return PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(context, perm)
    }

    @JvmStatic
    fun openAppDetailsSettings(context: Context, packageName: String) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // Produces a URI such as package:com.example.app, which makes the details action open that
        // package's info page.
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        try {
            // This is the last fallback; a failure here is only logged and nothing else is opened.
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "", e)
        }
    }

    @JvmStatic
    fun openAppPermissionSettings(context: Context) {
        try {
            // The when below matches exact strings, so case matters, e.g. "samsung" and "vivo" are
            // lowercase but "HUAWEI" is uppercase.
            val brand = Build.MANUFACTURER
            val packageName = context.packageName
            Log.i(TAG, "gotoAppPermissionSettingPage --- manufacturer : $brand")
            when (brand) {
                "LG" -> {
                    openAccessLockSettings(context, packageName)
                    return
                }

                "HUAWEI" -> {
                    openHuaweiPermissionSettings(context, packageName)
                    return
                }

                "Meizu" -> {
                    openMeizuPermissionSettings(context, packageName)
                    return
                }

                "Sony" -> {
                    openSonyPermissionSettings(context, packageName)
                    return
                }

                "samsung" -> {
                    openSamsungPermissionSettings(context, packageName)
                    return
                }

                "Coolpad" -> {
                    openYulongPermissionSettings(context, packageName)
                    return
                }

                "Xiaomi" -> {
                    openXiaomiPermissionSettings(context, packageName)
                    return
                }

                "vivo" -> {
                    openVivoPermissionSettings(context, packageName)
                    return
                }

                "OPPO" -> {
                    openOppoPermissionSettings(context, packageName)
                    return
                }
            }
            // Reached only for manufacturers matching none of the branches, since each branch
            // returns.
            openAppDetailsSettings(context, packageName)
        } catch (e: Exception) {
            // Catches exceptions that escape the vendor openers, such as a failed Xiaomi start,
            // and only logs them.
            Log.e(TAG, "", e)
        }
    }

    @JvmStatic
    fun openYulongPermissionSettings(context: Context, packageName: String) {
        launchPackageLauncher(context, packageName, "com.yulong.android.security:remote")
    }

    //获取MIUI版本信息
    val miuiVersionName: String
        get() {
            // Runs getprop as a child process and reads the property value from the first line of
            // its output through a 1024-character buffer.
            var reader: BufferedReader? = null
            return try {
                reader = BufferedReader(
                    InputStreamReader(
                        Runtime.getRuntime().exec("getprop " + "ro.miui.ui.version.name")
                            .inputStream
                    ), 1024
                )
                val line: String = reader.readLine()
                reader.close()
                line
            } catch (e: IOException) {
                // On a read failure the getter logs the error and yields an empty result.
                Log.e(TAG, "", e)
                ""
            } finally {
                // The finally block closes the reader on the failure path too; after a successful
                // read it was already closed, and closing a BufferedReader again has no effect.
                if (reader != null) {
                    try {
                        reader.close()
                    } catch (e: IOException) {
                        Log.e(TAG, "", e)
                    }
                }
            }
        }

    @JvmStatic
    fun launchPackageLauncher(context: Context, curPkg: String, targetPkg: String) {
        var info: PackageInfo? = null
        try {
            // With flags 0 this only checks that targetPkg is installed; NameNotFoundException is
            // logged and leaves info null.
            info = context.packageManager.getPackageInfo(targetPkg, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, "", e)
        }
        // An uninstalled target ends here silently, with no fallback to the details page.
        if (info == null) return
        val resolveIntent = Intent(Intent.ACTION_MAIN, null)
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER) // 添加类别
        // Limits the launcher query to the target package so only its entry activities are
        // returned.
        resolveIntent.setPackage(info.packageName)
        val resolveinfoList = context.packageManager.queryIntentActivities(resolveIntent, 0)
        Log.i(TAG, "resolveinfoList" + resolveinfoList.size)
        // Takes the first resolved launcher activity in the order PackageManager returns them.
        val resolveinfo = resolveinfoList.iterator().next()
        if (resolveinfo != null) {
            val packageName = resolveinfo.activityInfo.packageName
            val className = resolveinfo.activityInfo.name
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            val cn = ComponentName(packageName, className)
            intent.component = cn
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                Log.e(TAG, "", e)
                // The fallback opens details for curPkg, the calling app, not for the target
                // package.
                openAppDetailsSettings(context, curPkg)
            }
        }
    }
}
