package upload.api

/**
 * What TSHHttpRequest reports for one request: the progress of the body it writes (0 to 100),
 * then the answer's bytes, or the error.
 */
interface UploadCallback {
    fun onProgress(progress: Float)
    /**
     * The raw body bytes; the receiver decides how to decode them.
     */
    fun onResponse(response: ByteArray)
    fun onError(e: Exception)
}
