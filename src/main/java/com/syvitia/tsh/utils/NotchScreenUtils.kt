/*
 * Detects whether the screen has a notch and measures its height and the status bar height.
 * isNotchScreen first asks the platform display cutout on Android P and newer. Only when that
 * finds no bounding rects does it combine checks based on system features, resource identifiers, a
 * secure setting and reflective calls into vendor classes. getNotchScreeHeigth falls back in a
 * similar chain that ends at -1. The cutout paths read rootWindowInsets, which is null until the
 * decor view is attached.
 */
package com.syvitia.tsh.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Log

// 检测设备刘海屏状态信息工具类
class NotchScreenUtils {
    companion object {
        const val TAG = ""
        /**
         * 判断是否为刘海屏
         */
        fun isNotchScreen(activity: Activity): Boolean {
            var ret = false

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val rootWindowInsets = activity.window.decorView.rootWindowInsets
                if (rootWindowInsets != null && rootWindowInsets.displayCutout != null) {
                    val rects = rootWindowInsets.displayCutout.boundingRects
                    if (rects != null && rects.size > 0) {
                        return true
                    }
                }
            }
            // With `or` rather than `||`, every check runs, and any true value makes the result
            // true, including a false returned by isHuaWeiShowNotchInScreen.
            ret = ret or hasNotchInOPPO(activity) or hasNotchInHuaWei(activity) or !isHuaWeiShowNotchInScreen(activity) or hasNotchInMi(activity) or hasNotchInVivo(activity)
            return ret
        }


        //判断华为设备是否开启刘海显示
        fun isHuaWeiShowNotchInScreen(context: Context): Boolean {
            // The setting is read with a default of 0, so an absent setting yields true; only a
            // stored 1 yields false.
            val ret = Settings.Secure.getInt(context.contentResolver, "display_notch_status", 0)
            return ret != 1
        }

        //判断vivo设备是否存在刘海屏
        private fun hasNotchInVivo(context: Context): Boolean {

            var ret = false
            try {
                val cl = context.classLoader
                // Where the class is absent, the ClassNotFoundException is caught and ignored, so
                // the result stays false.
                val ftFeature = cl.loadClass("android.util.FtFeature")
                val methods = ftFeature.declaredMethods
                if (methods != null) {
                    // The first declared method whose name matches, ignoring case, is invoked with
                    // the class as receiver and the constant argument, and its result is cast to
                    // Boolean.
                    for (i in methods.indices) {
                        val method = methods[i]
                        if (method.name.equals("isFeatureSupport", ignoreCase = true)) {
                            ret = method.invoke(ftFeature, 0x00000020) as Boolean
                            break
                        }
                    }
                }
            } catch (e: ClassNotFoundException) {

            } catch (e: NoSuchMethodException) {

            } catch (e: Exception) {
                Log.e(TAG, "hasNotchInVivo Exception")
            }

            return ret
        }

        //判断小米设备是否存在刘海屏
        fun hasNotchInMi(context: Context): Boolean {
            // A positive id means the framework declares a notch_height dimen; 0 means it does
            // not, which gives false.
            val resId = context.resources.getIdentifier("notch_height", "dimen", "android")
            return resId > 0
        }

        //判断oppo设备是否存在刘海屏
        fun hasNotchInOPPO(context: Context): Boolean {
            return context.packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism")
        }

        //判断华为设备是否存在刘海屏
        fun hasNotchInHuaWei(context: Context): Boolean {

            var ret = false
            try {
                val cl = context.classLoader
                val hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil")
                val get = hwNotchSizeUtil.getMethod("hasNotchInScreen")
                // Any other failure, such as a result that is not Boolean, reaches the generic
                // handler and leaves false.
                ret =  get.invoke(hwNotchSizeUtil) as Boolean
            } catch (e: ClassNotFoundException) {

            } catch (e: NoSuchMethodException) {

            } catch (e: Exception) {
                Log.e(TAG, "hasNotchInScreen Exception")
            }

            return ret
        }


        /**
         * 获取华为刘海屏屏幕的宽高值
         */
        //获取华为设备刘海屏的宽度和高度（返回数组，0索引位置为宽度信息，1索引位置为高度信息）
        fun getHuaWeiNotchSize(context: Context): IntArray {
            // Stays {0, 0} if the reflective call fails, which the caller reads as no height.
            var ret = IntArray(2) {0}
            try {
                val cl = context.classLoader
                val HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil")
                val get = HwNotchSizeUtil.getMethod("getNotchSize")
                ret = get.invoke(HwNotchSizeUtil) as IntArray
            } catch (e: ClassNotFoundException) {

            } catch (e: NoSuchMethodException) {

            } catch (e: Exception) {
                Log.e(TAG, "getNotchSize Exception")
            }

            return ret
        }

        /**
         * 获取刘海屏高度
         */
        fun getNotchScreeHeigth(activity: Activity): Int {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val rootWindowInsets = activity.window.decorView.rootWindowInsets
                if (rootWindowInsets != null && rootWindowInsets.displayCutout != null) {
                    // Returned whenever a cutout object exists, even when the top inset is 0, so
                    // the later fallbacks are skipped.
                    return rootWindowInsets.displayCutout.safeInsetTop
                }
            }
            //华为设备开启刘海显示时取其刘海高度
            if (isHuaWeiShowNotchInScreen(activity)) {
                val wh = getHuaWeiNotchSize(activity)
                // Index 1 holds the height; 0 sends the lookup on to the resource fallback.
                if (wh[1] != 0) {
                    return wh[1]
                }
            }
            val resId = activity.resources.getIdentifier("notch_height", "dimen", "android")
            // -1 means no height was found, which keeps it apart from a real inset of 0.
            return if (resId > 0) {
                activity.resources.getDimensionPixelSize(resId)
            } else -1

        }



        //获取状态栏高度
        fun getStatusBarHeight(context: Context): Int {
            try {
                // Reads the status_bar_height id from the internal R.dimen class by reflection and
                // resolves it to pixels with this context's resources; any failure is logged and
                // gives 0.
                val c = Class.forName("com.android.internal.R\$dimen")
                val obj = c.newInstance()
                val field = c.getField("status_bar_height")
                val x = Integer.parseInt(field.get(obj).toString())
                return context.resources.getDimensionPixelSize(x)
            } catch (e: Exception) {
                Log.e("", "", e)
            }

            return 0
        }
    }
}
