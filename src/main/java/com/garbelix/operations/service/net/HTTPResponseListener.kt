/*
 * Callbacks for a request's progress, its response body string, or its failure.
 */
package com.garbelix.operations.service.net

import org.json.JSONException

interface HTTPResponseListener {
    fun onFailure(e: Exception)
    @Throws(JSONException::class)
    fun onResponse(response: String)
    fun onProgress(progress: Float)
}
