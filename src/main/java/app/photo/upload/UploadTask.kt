package app.photo.upload

/**
 * getResult and getPath feed TaskState and getTaskPath.
 */
interface UploadTask {
    fun start()
    fun cancel()
    val result: String
    val path: String
    val id: String
    val itemId: String
    val progress: Float
    val isDone: Boolean
}
