/*
 * Resolves the Class of this app's launcher activity by reading its launch intent's component name
 * and loading it reflectively.
 */
package app.util.common

import android.content.Context

object LaunchActivityFinder {

    fun findLaunchActivity(context: Context): Class<*>? {
        var cls: Class<*>? = null
        val pkgName = context.applicationContext.packageName
        val pkgMgr = context.packageManager
        val intent = pkgMgr.getLaunchIntentForPackage(pkgName)
        val launchActivityName = intent!!.component!!.className
        // A Class.forName failure is only printed, so the caller receives null.
        try {
            cls = Class.forName(launchActivityName)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return cls
    }
}
