package app.photo.upload

interface UploadListener {
    /**
     * A task reports its start and its progress, then the server's answer or the failure.
     */
    fun onUploadStart(task: UploadTask, progress: Float)
    fun onUploadProgress(task: UploadTask, progress: Float)
    fun onUploadFinished(task: UploadTask, result: String)
    fun onUploadFailure(task: UploadTask, ex: Exception)
}
