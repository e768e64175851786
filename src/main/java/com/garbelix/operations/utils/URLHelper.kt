package com.garbelix.operations.utils

import java.net.URLEncoder

/**
 * Form-encodes a query or form value as UTF-8; null becomes "".
 */
fun encode(value: String?): String = URLEncoder.encode(value ?: "", "UTF-8")

/**
 * The last segment of a path, e.g. "a.jpg" for "/sdcard/DCIM/a.jpg".
 */
fun getFileNameFromPath(path: String): String = path.substringAfterLast('/')
