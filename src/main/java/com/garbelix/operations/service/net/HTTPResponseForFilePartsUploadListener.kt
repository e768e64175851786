package com.garbelix.operations.service.net

interface HTTPResponseForFilePartsUploadListener : HTTPResponseListener {
    /**
     * Called with an error code when a part file cannot be prepared.
     */
    fun onFileException(code: String)

    /**
     * Part index (from 0) of total parts has been accepted by the server.
     */
    fun onPartFinish(index: Int, total: Int)
}
