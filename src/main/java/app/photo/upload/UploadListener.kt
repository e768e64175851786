package app.photo.upload

interface UploadListener {
    /**
     * Two progress callbacks exist; which one a task fires is up to the implementation.
     */
    fun onUploadProgress(task: UploadTask, progress: Float)
    fun onSuccess(task: UploadTask, result: String)
    fun onError(task: UploadTask, ex: Exception)
    fun onProgress(task: UploadTask, progress: Float)
}
