package com.garbelix.operations.service

import android.content.Context
import com.garbelix.operations.service.net.HTTPRequest
import com.garbelix.operations.utils.getCookie as readCookie

/**
 * Base of the upload services: the context they send with, the session cookies the web panels
 * saved, and a fresh HTTP request for each call.
 */
open class BaseService(context: Context?) {
    /**
     * A null context throws NullPointerException here. Only the application context is kept, so no
     * activity is held.
     */
    val context: Context = context!!.applicationContext

    /**
     * The cookie the panel stored under this session name, or "" when there is none.
     */
    fun getCookie(key: String): String = readCookie(context, key, "")

    fun createHTTPRequest(): HTTPRequest = HTTPRequest()
}
