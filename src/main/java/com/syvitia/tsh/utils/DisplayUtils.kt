/*
 * Converts between dp, sp and pixels from the context's display metrics. The top-level functions
 * round to the nearest integer, while the Float extensions go through TypedValue.applyDimension
 * and truncate.
 */
package com.syvitia.tsh.utils

import android.content.Context
import android.util.TypedValue

/**
 * dp转px
 */
fun dpTopx(context: Context, dp: Float): Int {
    val scale = context.resources.displayMetrics.density
    // Adding 0.5 before toInt rounds positive values to the nearest integer: 10 dp at density 2.75
    // gives 27.5 + 0.5, so 28 px.
    return (dp * scale + 0.5).toInt()
}

/**
 * px转dp
 */
fun pxTodp(context: Context, px: Float): Int {
    val scale = context.resources.displayMetrics.density
    return (px / scale + 0.5).toInt()
}

/**
 * px转sp
 */
fun pxTosp(context: Context, px: Float): Int {
    val fontScale = context.resources.displayMetrics.scaledDensity
    return (px / fontScale + 0.5).toInt()
}

/**
 * sp转px
 */
fun spTopx(context: Context, sp: Float): Int {
    val fontScale = context.resources.displayMetrics.scaledDensity
    return (sp * fontScale + 0.5).toInt()
}


fun Float.dpTopx(context: Context): Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, context.resources.displayMetrics).toInt()
}
fun Float.spTopx(context: Context): Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this, context.resources.displayMetrics).toInt()
}
