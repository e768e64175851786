/*
 * Holds one shared list of upload tasks. It creates a task for each FileBean, starts it, and lets
 * callers cancel, query or clear tasks by id(). Tasks leave the list only through cancel or clear,
 * not when they finish. The list has no locking of its own.
 */
package com.garbelix.operations.service.upload

import android.content.Context
import android.text.TextUtils

import com.garbelix.operations.service.upload.bean.FileBean

class UploadFileManager {
    val uploadTasks = ArrayList<UploadTask>()

    companion object {
        const val TAG = "UploadFileManager"
        private var instance: UploadFileManager? = null
        @Synchronized
        fun sharedInstance(): UploadFileManager {
            if(instance == null) {
                instance = UploadFileManager()
            }
            return instance!!
        }
    }

    /**
     * Pairs each bean with the listener at the same index. With three beans and two listeners, the
     * third lookup throws IndexOutOfBoundsException after two tasks have already started.
     */
    fun upload(context: Context, fileBeans:ArrayList<FileBean>,uploadStateTaskListeners: ArrayList<UploadStateTaskListener>) {
        var index = 0
        fileBeans.forEach {
            val listener = uploadStateTaskListeners[index]
            upload(context, it, listener)
            index++
        }
    }

    fun upload(context: Context, fileBean:FileBean,uploadStateTaskListener: UploadStateTaskListener){
        // Only the type "video" picks the video task; any other value gets an image task.
        val task = if("video" == fileBean.type) UploadVideoTask(context, fileBean,uploadStateTaskListener)
            else UploadImageTask(context, fileBean,uploadStateTaskListener)
        uploadTasks.add(task)
        task.excute()
    }

    /**
     * Returning right after remove ends the loop before the iterator advances, which avoids
     * ConcurrentModificationException. Only the first matching task is cancelled.
     */
    fun cancel(taskId: String) {
        uploadTasks.forEach {
            if(TextUtils.equals(it.id(), taskId)) {
                it.cancel()
                uploadTasks.remove(it)
                return
            }
        }
    }

    /**
     * Returns the path of the last task whose id matches, or an empty string if none does.
     */
    fun getUploadingFile(taskId: String): String {
        var filePath = ""
        uploadTasks.forEach {
            if(TextUtils.equals(taskId, it.id())) {
                filePath = it.path()
            }
        }
        return filePath
    }

    /**
     * Uses the same scan as getUploadingFile and returns 0 when no task matches.
     */
    fun getUploadingFileId(taskId: String): Long {
        var fileId:Long = 0
        uploadTasks.forEach {
            if(TextUtils.equals(taskId, it.id())) {
                fileId = it.fileId()
            }
        }
        return fileId
    }

    fun getAllTaskState(): ArrayList<TaskState> {
        val tasks = ArrayList<TaskState>()
        uploadTasks.forEach {
            // id() fills both the id and tid fields.
            tasks.add(TaskState(it.id(),it.itemId(), it.id(), it.progress(), it.isComplete(), it.result(), it.path()))
        }
        return tasks
    }

    fun getUploadingFiles(): ArrayList<String> {
        val files = ArrayList<String>()
        uploadTasks.forEach {
            files.add(it.path())
        }
        return files
    }

    /**
     * Cancels every task before emptying the list.
     */
    fun clear() {
        uploadTasks.forEach {
            it.cancel()
        }
        uploadTasks.clear()
    }

    fun getTaskSize() = uploadTasks.size
}
