/*
 * Snapshot of one upload task, built by UploadManager.getTaskStates.
 */
package app.photo.upload

data class TaskState(
    val id: String,
    val itemId: String,
    val tid: String,
    val progress: Float ,
    val isComplete: Boolean ,
    val result: String,
    val path: String
)
