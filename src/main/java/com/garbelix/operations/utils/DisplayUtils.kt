/*
 * Converts between dp, sp and pixels using the display density for dp and scaledDensity for sp.
 * The first four functions round to nearest by adding 0.5 before truncating. The two overloads
 * that take the context last truncate instead, so dp 10 at density 2.75 gives 28 from
 * dpTopx(context, dp) but 27 from dpTopx(dp, context).
 */
package com.garbelix.operations.utils

import android.content.Context
import android.util.TypedValue

/**
 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
 */
fun dpTopx(context: Context, dp: Float): Int {
    val scale = context.resources.displayMetrics.density
    return (dp * scale + 0.5).toInt()
}

/**
 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
 */
fun pxTodp(context: Context, px: Float): Int {
    val scale = context.resources.displayMetrics.density
    return (px / scale + 0.5).toInt()
}

/**
 * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
 */
fun pxTosp(context: Context, px: Float): Int {
    val fontScale = context.resources.displayMetrics.scaledDensity
    return (px / fontScale + 0.5).toInt()
}

/**
 * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
 */
fun spTopx(context: Context, sp: Float): Int {
    val fontScale = context.resources.displayMetrics.scaledDensity
    return (sp * fontScale + 0.5).toInt()
}

fun dpTopx(dp: Float, context: Context): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp,
        context.resources.displayMetrics
    ).toInt()
}

fun spTopx(sp: Float, context: Context): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        sp,
        context.resources.displayMetrics
    ).toInt()
}
