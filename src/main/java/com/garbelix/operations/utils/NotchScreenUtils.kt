/*
 * Detects whether the device screen has a notch or cutout and measures it, first through the
 * platform DisplayCutout APIs and then through device-specific fallbacks: a secure setting,
 * reflection into classes loaded by name, a framework dimen resource and a system feature.
 * isNotchScreen runs every fallback check and ORs the results, while getNotchScreeHeigth stops at
 * the first source that gives an answer. All methods are static members of the companion object.
 * They share only the isAdaptiveNotchScreen switch and read the Activity's current window, so
 * their results depend on the decor view being attached. getStatusBarHeight is a separate
 * reflective lookup of the status bar dimen with a public resource fallback.
 */
package com.garbelix.operations.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.Display

/**
 * 手机刘海屏判断
 */
class NotchScreenUtils {

    companion object {
        /**
         * 是否开启刘海屏的自动适配
         */
        var isAdaptiveNotchScreen: Boolean = true

        const val TAG: String = ""

        /**
         * 是否刘海屏手机
         */
        fun isNotchScreen(activity: Activity): Boolean {
            // isAdaptiveNotchScreen is a global, mutable switch read by this method and
            // getNotchScreeHeigth; when it is false, neither method probes the device at all.
            if (!isAdaptiveNotchScreen) {
                return false
            }
            var result = false
            // rootWindowInsets is null until the decor view is attached to a window; in that case
            // the display-based checks below, and then the fallback checks, decide the result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val window = activity.window
                val windowInsets = window.decorView.rootWindowInsets
                val displayCutout = windowInsets?.displayCutout
                // A cutout object whose boundingRects list is empty is not enough to return true
                // here.
                if (displayCutout != null && displayCutout.boundingRects.size > 0) {
                    return true
                }
                try {
                    // Display.getCutout exists from API 29 and is consulted only on exactly API
                    // 29; any exception is swallowed so the next check still runs.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && activity.windowManager.defaultDisplay.cutout != null) {
                        return true
                    }
                } catch (throwable: Exception) {
                }
                try {
                    // Activity.getDisplay exists from API 30 and is used only on exactly API 30.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
                        val display = activity.display
                        if (display?.cutout != null) {
                            return true
                        }
                    }
                } catch (throwable: Exception) {
                }
            }
            // Boolean or does not short-circuit, so every fallback check runs even after one
            // returns true. The negated isHuaWeiShowNotchInScreen term makes the result true
            // whenever the secure setting display_notch_status equals 1.
            result = result or hasNotchInOPPO(activity)
            result = result or hasNotchInHuaWei(activity)
            result = result or !isHuaWeiShowNotchInScreen(activity)
            result = result or hasNotchInMi(activity)
            result = result or hasNotchInVivo(activity)
            return result
        }

        /**
         * 获取刘海屏的高度
         *
         * @return 刘海高度，关闭自动适配时为0，未检测到刘海时为-1
         */
        fun getNotchScreeHeigth(activity: Activity): Int {
            if (!isAdaptiveNotchScreen) {
                return 0
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val window = activity.window
                val windowInsets = window.decorView?.rootWindowInsets
                val displayCutout = windowInsets?.displayCutout
                // Any cutout object ends the search, so a safeInsetTop of 0 is returned as 0
                // rather than falling through to the later sources.
                if (displayCutout != null) {
                    return displayCutout.safeInsetTop
                }
                try {
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                        val display: Display = activity.windowManager.defaultDisplay
                        val displayCutout2 = display?.cutout
                        if (displayCutout2 != null) {
                            return displayCutout2.safeInsetTop
                        }
                    }
                } catch (throwable: Exception) {
                }
                try {
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
                        val display = activity.display
                        val displayCutout3 = display?.cutout
                        if (displayCutout3 != null) {
                            return displayCutout3.safeInsetTop
                        }
                    }
                } catch (throwable: Exception) {
                }
            }
            // Reached below API 28 or when no cutout was found. If display_notch_status is unset
            // it reads 0, so this branch runs. If the reflective size lookup then fails it yields
            // [0, 0], index 1 is 0, and control moves on to the dimen lookup.
            if (isHuaWeiShowNotchInScreen(activity)) {
                val huaWeiHeight = getHuaWeiNotchSize(activity)
                if (huaWeiHeight[1] != 0) {
                    return huaWeiHeight[1]
                }
            }
            // getIdentifier returns 0 when the framework defines no notch_height dimen, which
            // gives -1; otherwise the dimen is converted to pixels for the current density.
            val miResID = activity.resources.getIdentifier("notch_height", "dimen",
                    "android");
            return if (miResID > 0) activity.resources.getDimensionPixelSize(miResID) else -1
        }

        /**
         * 是否有刘海
         */
        fun hasNotchInHuaWei(context: Context): Boolean {
            var ret = false
            try {
                val classLoader = context.classLoader
                val hwNotchSizeUtilClass = classLoader
                        .loadClass("com.huawei.android.util.HwNotchSizeUtil")
                // The class and method are resolved by name at run time, so on devices without
                // them the lookup throws and ret stays false.
                val method = hwNotchSizeUtilClass.getMethod("hasNotchInScreen")
                ret = method.invoke(hwNotchSizeUtilClass) as Boolean
            } catch (e: ClassNotFoundException) {
            } catch (e: NoSuchMethodException) {
            } catch (e: Exception) {
                Log.e(TAG, "hasNotchInScreen Exception")
            } finally {
                // Returning from finally makes the method return ret even if a throwable not
                // caught above leaves the try block.
                return ret
            }
        }

        /**
         * 获取刘海尺寸：[0]：刘海宽度 [1]：刘海高度
         */
        fun getHuaWeiNotchSize(context: Context): IntArray {
            // [0, 0] is returned when reflection fails; callers read index 1 as the height and
            // treat 0 as no height.
            var ret = intArrayOf(0, 0)
            try {
                val  classLoader = context.classLoader
                val HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
                val get = HwNotchSizeUtil.getMethod("getNotchSize")
                ret = get.invoke(HwNotchSizeUtil) as IntArray
            } catch (e: ClassNotFoundException) {
            } catch (e: NoSuchMethodException) {
            } catch (e: Exception) {
                Log.e(TAG, "getNotchSize Exception")
            } finally {
                return ret
            }
        }

        /**
         * 华为刘海屏是否开启显示
         */
        fun isHuaWeiShowNotchInScreen(context: Context): Boolean {
            // Settings.Secure.getInt returns the default 0 when the key is absent, so this method
            // returns true unless the stored value is exactly 1.
            val result = Settings.Secure.getInt(context.contentResolver,
                    "display_notch_status", 0)
            return result != 1
        }

        /**
         * 是否小米刘海屏
         */
        fun hasNotchInMi(context: Context): Boolean {
            // This is the same framework dimen that getNotchScreeHeigth reads in its last step;
            // here only whether the dimen exists is checked.
            val resIdentifier =
                    context.resources.getIdentifier("notch_height", "dimen", "android")
            return resIdentifier > 0
        }

        /**
         * 是否OPPO刘海屏
         */
        fun hasNotchInOPPO(context: Context): Boolean {
            // Returns true only when the package manager reports this system feature string.
            return context.packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism")
        }

        /**
         * 是否VIVO刘海屏
         */
        private fun hasNotchInVivo(context: Context): Boolean {
            var support: Boolean = false
            try {
                val classLoader = context.classLoader
                val clazz = classLoader.loadClass("android.util.FtFeature")
                // The first declared method whose name matches isFeatureSupport, ignoring case, is
                // invoked with the constant 0x20 and the loop stops; if no method matches, support
                // stays false.
                val methods = clazz.declaredMethods
                for (method in methods) {
                    if (method.name.equals("isFeatureSupport", true)) {
                        support =
                                method.invoke(clazz, 0x20) as Boolean
                        break
                    }
                }
            } catch (e: ClassNotFoundException) {
            } catch (e: NoSuchMethodException) {
            } catch (e: Exception) {
                Log.e(TAG, "hasNotchInVivo Exception")
            } finally {
                return support
            }
        }

        /**
         * 状态栏高度
         */
        fun getStatusBarHeight(context: Context): Int {
            var statusBarHeight = 0
            try {
                // Reads the status_bar_height id from the internal framework R$dimen class by
                // reflection; the field value is turned into a string and parsed as an int
                // resource id.
                val c = Class.forName("com.android.internal.R\$dimen")
                val obj = c.newInstance()
                val field = c.getField("status_bar_height")
                val x = Integer.parseInt(field.get(obj).toString())
                statusBarHeight = context.resources.getDimensionPixelSize(x)
            } catch (e: Exception) {
                Log.e(TAG, "", e)
                // If reflection fails, the public getIdentifier lookup of the same dimen is tried
                // instead, and the height is 0 when that dimen is not defined.
                val statusBarHeightResId =
                        context.resources.getIdentifier("status_bar_height", "dimen",
                                "android");
                statusBarHeight =
                        if (statusBarHeightResId > 0) context.resources.getDimensionPixelSize(statusBarHeightResId) else 0
            }
            return statusBarHeight
        }
    }
}
