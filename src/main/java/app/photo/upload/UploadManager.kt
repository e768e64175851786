/*
 * Keeps one shared list of upload tasks and starts each task as it is added. enqueue turns
 * non-empty paths into ImageRequests with the service's default retry count, timeout and size
 * limit. enqueueAll pairs each request with a listener, and enqueueTask wraps it in an
 * UploadImageTask, records it and starts it. Tasks stay listed after they finish; only cancelTask
 * and cancelAll remove them, so the counts, states and paths include finished tasks.
 */
package app.photo.upload

import android.content.Context
import android.text.TextUtils
import app.image.cache.ImageRequest
import app.upload.task.UploadImageTask
import upload.service.UploadFileService

class UploadManager {

    companion object {

        private var instance: UploadManager? = null
        const val TAG = "TSHUploadFileManager"

        /**
         * Synchronized so two threads calling it first cannot each create an instance.
         */
        @Synchronized
        fun getInstance(): UploadManager {
            if (instance == null) {
                instance = UploadManager()
            }
            return instance!!
        }
    }

    private val tasks = ArrayList<UploadTask>()

    fun getTaskCount(): Int {
        return tasks.size
    }

    /**
     * Copies each task's current fields into a new list, so later progress does not change the
     * returned states.
     */
    fun getTaskStates(): ArrayList<TaskState> {
        val states = ArrayList<TaskState>()

        tasks.forEach { tp ->
            val state = TaskState(
                tp.id,
                tp.itemId,
                tp.id,
                tp.progress,
                tp.isDone,
                tp.result,
                tp.path
            )

            states.add(state)
        }
        return states
    }

    fun getTaskPaths(): ArrayList<String> {
        val paths = ArrayList<String>()

        tasks.forEach { tp ->
            paths.add(tp.path)
        }
        return paths
    }

    // 开启新任务
    fun enqueue(
        itemId: String,
        context: Context,
        files: ArrayList<String>,
        uploadStateTaskListeners: ArrayList<UploadListener>
    ) {
        val requests = ArrayList<ImageRequest>()
        val listeners = ArrayList<UploadListener>()
        for ((index, file) in files.withIndex()) {
            // Empty or null paths are skipped together with their listeners, so fewer requests
            // than files may follow; listeners still pair by position.
            if (!TextUtils.isEmpty(file)) {
                // uploadStateTaskListeners must hold at least as many entries as files, or this
                // lookup throws.
                listeners.add(uploadStateTaskListeners[index])
                val retryCount = UploadFileService.getDefaultRetryCount()
                val timeout = UploadFileService.getDefaultTimeout()
                val maxSize = UploadFileService.getDefaultMaxSizeKB()
                val request = ImageRequest(
                    itemId, file, retryCount, timeout, maxSize
                )
                requests.add(request)
            }
        }
        enqueueAll(context, requests, listeners)
    }

    // 获取任务结果
    fun getTaskPath(taskId: String): String {
        var path = ""
        // No break, so with duplicate ids the path of the last matching task wins; no match returns "".
        for (task in tasks) {
            if (TextUtils.equals(taskId, task.id))
                path = task.path
        }
        return path
    }


    // 开启新任务
    fun enqueueAll(
        context: Context,
        images: ArrayList<ImageRequest>,
        uploadStateTaskListeners: ArrayList<UploadListener>
    ) {
        var i = 0
        for (image in images) {
            // Listener i serves image i. With fewer listeners than images this throws after the
            // earlier images have already started.
            val listener = uploadStateTaskListeners[i++]
            enqueueTask(context, image, listener)
        }
    }

    // 开启新任务
    fun enqueueTask(
        context: Context,
        image: ImageRequest,
        uploadStateTaskListener: UploadListener
    ) {
        val task: UploadTask = UploadImageTask(context, image, uploadStateTaskListener)
        // Added before start, so the task is listed even if start reports back at once.
        tasks.add(task)
        task.start()
    }

    // 全部取消
    fun cancelAll() {
        for (t in tasks) {
            t.cancel()
        }
        // Cleared after the loop, since removing inside it would break iteration.
        tasks.clear()
    }

    // 取消任务
    fun cancelTask(taskId: String) {
        for (t in tasks) {
            if (TextUtils.equals(t.id, taskId)) {
                t.cancel()
                // Removing inside the loop works only because break follows at once; only the
                // first task with this id is cancelled.
                tasks.remove(t)
                break
            }
        }
    }
}
