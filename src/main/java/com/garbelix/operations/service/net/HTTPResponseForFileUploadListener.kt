package com.garbelix.operations.service.net

/**
 * Adds file-preparation errors to HTTPResponseListener's response callbacks.
 */
interface HTTPResponseForFileUploadListener : HTTPResponseListener {
    /**
     * A file could not be prepared, e.g. "37926" when an image stays too large.
     */
    fun onFileException(code: String)
}
