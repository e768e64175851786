/*
 * Uploads one video described by a FileBean as a background job. excute submits work to the
 * inherited executor and stores the returned Future. The job creates an UploadFileService, applies
 * the bean's sampling and quality settings, and calls uploadVideo with a single UploadFileInfo. A
 * listener copies each service callback into the task's state before forwarding it to the
 * UploadStateTaskListener.
 */
package com.garbelix.operations.service.upload

import android.content.Context
import com.garbelix.operations.service.UploadFileService
import com.garbelix.operations.service.upload.bean.FileBean
import com.garbelix.operations.service.upload.bean.UploadFileInfo
import com.garbelix.operations.utils.LogUtils

class UploadVideoTask(context: Context, fileBean: FileBean, uploadTaskStateListener: UploadStateTaskListener) : BaseUploadTask(context, fileBean, uploadTaskStateListener) {

    companion object {
        @JvmField
        var TAG = "UploadVideoTask"
    }

    override fun excute() {
        LogUtils.i(TAG, "excute:${itemId()}")
        // The work runs on the executor thread, so excute returns immediately and only the Future
        // is kept.
        val future = executorService.submit {
            uploadTaskStateListener.onStart(this, 0f)
            uploadFileService = UploadFileService(context)
            uploadFileService!!.apply {
                setInSampleSize(fileBean.inSampleSize)
                setQuality(fileBean.quality)

                val uploadListener = object : UploadFileService.UploadFileResponseListener {
                    override fun onFinished(result: String) {
                        LogUtils.i(TAG, "upload onFinished($result)")
                        // 保存url
                        setResult(result)
                        // failure is set to false only here; onFailure and onFileException both
                        // mark the task completed and failed.
                        completed = true
                        failure = false
                        uploadTaskStateListener.onFinished(this@UploadVideoTask, result)
                    }

                    override fun onFailure(e: Exception) {
                        LogUtils.i(TAG, "upload onFailure")
                        completed = true
                        failure = true
                        uploadTaskStateListener.onFailure(this@UploadVideoTask, e)
                    }

                    override fun onProgress(progress: Float) {
                        LogUtils.i(TAG, "progress:$progress")
                        // update task
                        setProgress(progress)
                        uploadTaskStateListener.onProgress(this@UploadVideoTask, progress)
                    }

                    override fun onFileException(code: String) {
                        LogUtils.i(TAG, "upload onFileException")
                        completed = true
                        failure = true
                        uploadTaskStateListener.onFileException(this@UploadVideoTask, code)
                    }
                }

                // No field-name map or module-based dispatch is used here; one file info describes
                // the whole upload.
                val uploadFileInfo = UploadFileInfo(
                    fileBean,
                    fileBean.uri,
                    fileBean.path,
                    fileBean.fileId,
                    fileBean.type
                )
                // A null channelIdentify is sent as an empty string rather than stopping the
                // upload.
                uploadVideo(fileBean.channelIdentify ?: "", uploadFileInfo, uploadListener)
            }
        }
        // The Future is handed to the task after submit, so the job may already be running.
        setFuture(future)
    }
}
