package com.garbelix.operations.service.upload

/**
 * Upload events of one task; they arrive on the upload thread.
 */
interface UploadStateTaskListener {
    /**
     * Calls arrive on the upload thread, so views must be updated by posting to the main thread.
     */
    fun onStart(uploadTask: UploadTask, progress: Float)
    fun onProgress(uploadTask: UploadTask, progress: Float)
    fun onFailure(uploadTask: UploadTask, e: Exception)
    fun onFinished(uploadTask: UploadTask, result: String)
    fun onFileException(uploadTask: UploadTask, code: String)
}
