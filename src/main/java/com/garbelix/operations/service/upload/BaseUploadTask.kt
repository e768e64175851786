/*
 * Base class for upload tasks that wraps a FileBean and tracks progress, result and completion.
 * Work runs on an executor from ExcutorUtils. Subclasses store the submitted Future through
 * setFuture and set uploadFileService, so that cancel can stop both.
 */
package com.garbelix.operations.service.upload

import android.content.Context

import com.garbelix.operations.migrate.utils.MD5
import com.garbelix.operations.service.UploadFileService
import com.garbelix.operations.service.upload.bean.FileBean
import com.garbelix.operations.utils.ExcutorUtils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

abstract class BaseUploadTask(val context: Context,val fileBean: FileBean,val uploadTaskStateListener: UploadStateTaskListener) : UploadTask {
    lateinit var executorService: ExecutorService
    private var future: Future<*>? = null

    val id:String
    private var progress:Float
    private var result = ""
    var completed = false
    var failure = false
    var uploadFileService:UploadFileService? = null

    init {
        executorService = ExcutorUtils.instanceExecutorService()
        progress = 0f
        // Derived from the file path, so two tasks for the same path get the same value.
        id = MD5().getMD5ofStr(fileBean.path)
    }

    override fun path() = fileBean.path
    override fun id() = fileBean.fileUploadId
    override fun itemId() = fileBean.itemId
    override fun fileId() = fileBean.fileId
    override fun result() = result
    override fun isComplete() = completed
    override fun progress() = progress

    fun setFuture(future: Future<*>?) {
        this.future = future
    }

    fun setProgress(progress: Float) {
        this.progress = progress
    }

    fun setResult(result: String) {
        this.result = result
    }

    /**
     * Interrupts the stored Future if one was set, then cancels the service. Any Exception from
     * either call is caught and dropped, so this never throws one.
     */
    override fun cancel() {
        try {
            future?.cancel(true)
            uploadFileService?.cancel()
        }catch (e: Exception) {

        }
    }
}
