/*
 * Detects a display cutout and measures its insets, using the same layered strategy as the
 * operations NotchScreenUtils but with no on/off switch. Each query first reads the window's
 * DisplayCutout from API 28, then the Display cutout on exactly API 29 or 30, then falls back to a
 * secure setting, reflection, a framework dimen or a system feature. getNotchScreenRect and
 * getNotchScreeHeigth stop at the first source that answers, while isNotchScreen evaluates every
 * fallback and ORs the results. All methods are static and read the Activity's current window, so
 * their results depend on the decor view being attached.
 */
package com.garbelix.sdk.jarvis.utils

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.provider.Settings
import android.util.Log

/**
 * 手机刘海屏  工具类
 */
class JNotchScreenUtils {

    companion object {

        const val TAG = "NotchScreenUtils"

        /**
         * 获取刘海屏的安全区域
         */
        fun getNotchScreenRect(activity: Activity): Rect? {
            // 9.0 及以上：通过 DisplayCutout 获取
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val window = activity.window
                // rootWindowInsets is null until the decor view is attached to a window; the
                // display-based sources below are then tried.
                val windowInsets = window.decorView?.rootWindowInsets
                val displayCutout = windowInsets?.displayCutout
                if (displayCutout != null) {
                    // The Rect holds the four safe insets in pixels, not screen coordinates. For
                    // example, a cutout with safeInsetTop 80 and no other insets gives Rect(0, 80,
                    // 0, 0).
                    return Rect(displayCutout.safeInsetLeft, displayCutout.safeInsetTop, displayCutout.safeInsetRight, displayCutout.safeInsetBottom)
                }
                try {
                    // The default Display's cutout is consulted only on exactly API 29; exceptions
                    // are swallowed so the next source is tried.
                    if(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && activity.windowManager.defaultDisplay.cutout != null){
                        val displayCutout2 = activity.windowManager.defaultDisplay?.cutout
                        if(displayCutout2 != null){
                            return Rect(displayCutout2.safeInsetLeft, displayCutout2.safeInsetTop, displayCutout2.safeInsetRight, displayCutout2.safeInsetBottom)
                        }
                    }
                } catch (e: Exception) {
                }

                try {
                    // Activity.getDisplay exists from API 30 and is used only on exactly API 30.
                    if(Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
                        val displayCutout3 = activity.display?.cutout
                        if(displayCutout3 != null){
                            return Rect(displayCutout3.safeInsetLeft, displayCutout3.safeInsetTop, displayCutout3.safeInsetRight, displayCutout3.safeInsetBottom)
                        }
                    }
                } catch (e: Exception) {
                }

            }

            // 华为刘海屏是否开启显示
            if(isHuaWeiShowNotchInScreen(activity)){
                // Runs when display_notch_status is absent or not 1. If reflection fails the
                // lookup gives [0, 0], whose index 1 of 0 falls through to the dimen lookup.
                val huaWeiHeight = getHuaWeiNotchSize(activity)
                if (huaWeiHeight[1] != 0) {
                    // This source reports only a top inset, so the other three edges are 0.
                    return Rect(0, huaWeiHeight[1], 0, 0)
                }
            }

            // getIdentifier returns 0 when no notch_height dimen exists; null is then returned,
            // meaning no source gave cutout information.
            val miResID = activity.resources.getIdentifier("notch_height", "dimen", "android")
            if(miResID > 0){
                return Rect(0, activity.resources.getDimensionPixelSize(miResID), 0, 0)
            }
            return null
        }

        /**
         * 是否刘海屏手机
         */
        fun isNotchScreen(activity: Activity):Boolean {
            // 9.0 及以上：通过 DisplayCutout 判断
            var result = false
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
                    if(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && activity.windowManager.defaultDisplay.cutout != null){
                        return true
                    }
                }catch (throwable: Exception){

                }
                try {
                    if(Build.VERSION.SDK_INT == Build.VERSION_CODES.R){
                        if (activity.display?.cutout != null) {
                            return true
                        }
                    }
                }catch (throwable: Exception){

                }
            }

            // Each operand is evaluated because or on Boolean does not short-circuit. The negated
            // setting term makes the result true whenever display_notch_status equals 1, whatever
            // the other checks return.
            result = result or
                    // OPPO刘海屏
                    hasNotchInOPPO(activity) or
                    // 华为刘海屏
                    hasNotchInHuaWei(activity) or
                    // 华为刘海屏是否开启显示
                    !isHuaWeiShowNotchInScreen(activity) or
                    // 小米刘海屏
                    hasNotchInMi(activity) or
                    // VIVO刘海屏
                    hasNotchInVivo(activity)
            return result
        }

        /**
         * 获取刘海屏的高度
         * @return      刘海高度，未检测到刘海时为-1
         */
        fun getNotchScreeHeigth(activity: Activity): Int {

            // 9.0 及以上：通过 DisplayCutout 获取
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val window = activity.window
                val windowInsets = window.decorView?.rootWindowInsets
                val displayCutout = windowInsets?.displayCutout
                // Any cutout object ends the search, so a safeInsetTop of 0 is returned as 0
                // rather than -1.
                if (displayCutout != null) {
                    return displayCutout.safeInsetTop
                }
                try {
                    if(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q){
                        val displayCutout2 = activity.windowManager.defaultDisplay?.cutout
                        if(displayCutout2 != null){
                            return displayCutout2.safeInsetTop
                        }
                    }
                }catch (throwable: Exception){

                }
                try {
                    if(Build.VERSION.SDK_INT == Build.VERSION_CODES.R){
                        val displayCutout3 = activity.display?.cutout
                        if(displayCutout3 != null){
                            return displayCutout3.safeInsetTop
                        }
                    }
                }catch (throwable: Exception){

                }
            }
            // 华为刘海屏是否开启显示
            if (isHuaWeiShowNotchInScreen(activity)) {
                // Index 1 holds the height; a value of 0, including the [0, 0] default after a
                // failed reflective lookup, falls through to the dimen lookup.
                val huaWeiHeight = getHuaWeiNotchSize(activity)
                if (huaWeiHeight[1] != 0) {
                    return huaWeiHeight[1]
                }
            }

            val miResID =
                    activity.resources.getIdentifier("notch_height", "dimen", "android")
            // -1 signals that no source produced a height, which callers can tell apart from a
            // reported height of 0.
            return if(miResID > 0){
                activity.resources.getDimensionPixelSize(miResID)
            }else{
                -1
            }
        }

        /**
         * 华为刘海屏是否开启显示
         */
        fun isHuaWeiShowNotchInScreen(context: Context): Boolean {
            // getInt falls back to 0 when the key is missing, so only a stored value of 1 makes
            // this method return false.
            val result = Settings.Secure.getInt(context.contentResolver, "display_notch_status", 0)
            return result != 1
        }

        /**
         * 是否有刘海
         */
        fun hasNotchInHuaWei(context: Context): Boolean {
            var ret = false
            try {
                val classLoader = context.classLoader
                val hwNotchSizeUtilClass =
                        classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
                val method = hwNotchSizeUtilClass.getMethod("hasNotchInScreen")
                // The class and method are resolved by name at run time; on devices that lack them
                // the catch blocks leave ret false.
                ret = method.invoke(hwNotchSizeUtilClass) as Boolean
            } catch (e: ClassNotFoundException) {
            } catch (e: NoSuchMethodException) {
            } catch (e: Exception) {
                Log.e(TAG, "hasNotchInScreen Exception")
            } finally {
                // Returning from finally means ret is returned even if a throwable not caught
                // above escapes the try block.
                return ret
            }
        }

        /**
         * 获取刘海尺寸：width、height
         * width：刘海宽度
         * height：刘海高度
         *
         * result[0]：刘海宽度
         * result[1]：刘海高度
         */
        fun getHuaWeiNotchSize(context: Context): IntArray {
            // [0, 0] is kept when reflection fails; callers read index 1 and treat 0 as no height.
            var ret = intArrayOf(0, 0)
            try {
                val  classLoader = context.classLoader
                val hwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
                val getNotchSizeMethod = hwNotchSizeUtil.getMethod("getNotchSize")
                ret = getNotchSizeMethod.invoke(hwNotchSizeUtil) as IntArray
            } catch (e: ClassNotFoundException) {
            } catch (e: NoSuchMethodException) {
            } catch (e: Exception) {
                Log.e(TAG, "getNotchSize Exception")
            } finally {
                return ret
            }
        }

        /**
         * 是否小米刘海屏
         */
        fun hasNotchInMi(context: Context): Boolean {
            val resIdentifier =
                    context.resources.getIdentifier("notch_height", "dimen", "android")
            // getIdentifier yields 0 for a missing resource, so any positive id means the
            // framework defines notch_height.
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
            var support:Boolean = false
            try {
                val classLoader = context.classLoader
                val clazz = classLoader.loadClass("android.util.FtFeature")
                val methods = clazz.declaredMethods
                // The first declared method named isFeatureSupport, matched ignoring case, is
                // invoked with the constant 0x00000020 and the loop stops; with no match, support
                // stays false.
                for (method in methods){
                    if(method.name.equals("isFeatureSupport",true)){
                        support = method.invoke(clazz,0x00000020) as Boolean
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
            var statusBarHeight = 0;
            try {
                // Reads status_bar_height from the internal framework R$dimen class by reflection
                // and parses the field value as a resource id.
                var dimenClass = Class.forName("com.android.internal.R\$dimen");
                var dimenInstance = dimenClass.newInstance();
                var field = dimenClass.getField("status_bar_height");
                var resId = field.get(dimenInstance).toString().toInt();
                statusBarHeight = context.getResources().getDimensionPixelSize(resId);
            } catch (e:Exception ) {
                // Any failure in the reflective lookup is logged and the method returns 0, since
                // no other source is tried.
                Log.e(TAG, "", e);
            }
            return statusBarHeight;
        }

    }
}
