package app.photo.upload

/**
 * getResult and getPath feed TaskState and getTaskResult.
 */
interface UploadTask {
    fun start()
    fun cancel()
    fun getResult(): String
    fun getPath(): String
    fun getId(): String
    fun getItemId(): String
    fun getProgress(): Float
    fun isDone(): Boolean
}
