/*
 * Uploads one image described by a FileBean as a background job. excute submits work to the
 * inherited executor and stores the returned Future. Inside that job it builds an
 * UploadFileService, picks an endpoint from the bean's module name, and wires one listener that
 * copies each service callback into the task's completed, failure, progress and result state
 * before passing it to the UploadStateTaskListener. The GAME_COMMUNITY and RESOURCE_UPLOAD
 * endpoints first ask the shared compat proxy for a web SSO ticket, and they start the upload only
 * from inside that callback.
 */
package com.garbelix.operations.service.upload

import android.content.Context
import android.text.TextUtils
import com.garbelix.operations.base.CompatProxyManager
import com.garbelix.operations.compact.OperationsCompatProxy.GetWebSSOTokenListener
import com.garbelix.operations.service.UploadFileService
import com.garbelix.operations.service.upload.bean.FileBean
import com.garbelix.operations.service.upload.bean.UploadFileInfo
import com.garbelix.operations.utils.LogUtils

class UploadImageTask(context: Context, fileBean: FileBean, uploadTaskStateListener: UploadStateTaskListener) : BaseUploadTask(context, fileBean, uploadTaskStateListener) {

    companion object {
        @JvmField
        var TAG = "UploadImageTask"
    }

    override fun excute() {
        LogUtils.i(TAG, "excute:${itemId()}")
        // All upload setup runs on the executor thread, so excute returns at once; the Future is
        // handed to setFuture below so the task keeps hold of it.
        val future = executorService.submit {
            LogUtils.d(
                TAG,
                "excute in:${Thread.currentThread().name}"
            )
            // Start is reported with progress 0 before any branch is chosen, so listeners get
            // onStart even when no endpoint matches.
            uploadTaskStateListener.onStart(this, 0f)
            // A new service is created on each run and stored in the task field, because the token
            // callbacks below reach it through this@UploadImageTask rather than through the apply
            // receiver.
            uploadFileService = UploadFileService(context)
            uploadFileService!!.apply {
                // Sampling and quality are copied from the bean before any upload method is
                // called, so every branch uses the same settings.
                setInSampleSize(fileBean.inSampleSize)
                setQuality(fileBean.quality)

                // All branches share this listener; each terminal callback sets completed and
                // failure before notifying, so the task's flags already match the event when the
                // outer listener reads them.
                val uploadListener = object : UploadFileService.UploadFileResponseListener {
                    override fun onFileException(code: String) {
                        LogUtils.i(TAG, "upload onFileException")
                        completed = true
                        failure = true
                        uploadTaskStateListener.onFileException(this@UploadImageTask, code)
                    }

                    // Progress only stores and forwards the value and leaves the completed and
                    // failure flags unchanged.
                    override fun onProgress(progress: Float) {
                        // update task
                        setProgress(progress)
                        uploadTaskStateListener.onProgress(this@UploadImageTask, progress)
                    }

                    override fun onFailure(e: Exception) {
                        LogUtils.i(TAG, "upload onFailure")
                        completed = true
                        failure = true
                        uploadTaskStateListener.onFailure(this@UploadImageTask, e)
                    }

                    override fun onFinished(result: String) {
                        LogUtils.i(TAG, "upload onFinished($result)")
                        // 保存url
                        setResult(result)
                        // This is the only callback that leaves failure false; the other two
                        // terminal callbacks both mark the task as failed.
                        completed = true
                        failure = false
                        uploadTaskStateListener.onFinished(this@UploadImageTask, result)
                    }
                }

                // Maps the multipart field name to the file; each branch puts exactly one entry
                // under the name its endpoint expects.
                val uploadFilesInfo = HashMap<String, UploadFileInfo>()
                // Branches are checked in order, and the last one runs only when the module name
                // matches none of the four names; for example, moduleName "X" with channelIdentify
                // "c1" goes to uploadForLiveChat under upload_filename.
                if ("TSH" == fileBean.moduleName) {
                    // 大厅需要传字段名img0
                    uploadFilesInfo["img0"] = UploadFileInfo(
                        fileBean,
                        fileBean.uri,
                        fileBean.path,
                        fileBean.fileId,
                        fileBean.type
                    )
                    uploadForTSH(
                        fileBean.itemId,
                        uploadFilesInfo,
                        fileBean.maxSize,
                        uploadListener
                    )
                } else if ("LiveChat" == fileBean.moduleName) {
                    // LiveChat需要传字段名upload_filename
                    uploadFilesInfo["upload_filename"] = UploadFileInfo(
                        fileBean,
                        fileBean.uri,
                        fileBean.path,
                        fileBean.fileId,
                        fileBean.type
                    )
                    uploadForLiveChat(
                        fileBean.channelIdentify!!,
                        uploadFilesInfo,
                        fileBean.maxSize,
                        uploadListener
                    )
                } else if ("GAME_COMMUNITY" == fileBean.moduleName) {
                    // 游戏社区上传的图片接口，需要传GameId，字段名：upload_filename

                    uploadFilesInfo["upload_filename"] = UploadFileInfo(
                        fileBean,
                        fileBean.uri,
                        fileBean.path,
                        fileBean.fileId,
                        fileBean.type
                    )
                    // gameId stays empty when no proxy is set, so the fallback call sends both an
                    // empty game id and an empty ticket.
                    var gameId: String = ""
                    // 准备好SSO_TOKEN
                    if (CompatProxyManager.sharedInstance().getProxy() != null) {
                        gameId = CompatProxyManager.sharedInstance().getProxy().getGameId()
                        CompatProxyManager.sharedInstance().getProxy()
                            .getSSOTokenForWeb(object :
                                GetWebSSOTokenListener {
                                // errorCode is only logged and a null ticket becomes an empty
                                // string, so the upload starts whether or not a ticket was
                                // obtained.
                                override fun onComplete(errorCode: String?, authTicket: String?) {
                                    LogUtils.i(TAG, "errorCode:${errorCode}")
                                    this@UploadImageTask.uploadFileService!!.uploadForGameCommunity(
                                        gameId,
                                        authTicket ?: "",
                                        uploadFilesInfo,
                                        fileBean.maxSize,
                                        uploadListener
                                    )
                                }
                            })
                    } else {// 没有代理
                        LogUtils.e(TAG, "CompactProxy is null.Please set Proxy!!")
                        uploadForGameCommunity(
                            gameId,
                            "",
                            uploadFilesInfo,
                            fileBean.maxSize,
                            uploadListener
                        )
                    }

                } else if ("RESOURCE_UPLOAD" == fileBean.moduleName) {
                    // 系统资源应用 接口，需要带上类型type，字段名：file

                    uploadFilesInfo["file"] = UploadFileInfo(
                        fileBean,
                        fileBean.uri,
                        fileBean.path,
                        fileBean.fileId,
                        fileBean.type
                    )
                    // The type is read into a local now, and the ticket callback uses that
                    // captured value.
                    var type: String = fileBean.type
                    // 准备好SSO_TOKEN
                    if (CompatProxyManager.sharedInstance().getProxy() != null) {
                        CompatProxyManager.sharedInstance().getProxy()
                            .getSSOTokenForWeb(object : GetWebSSOTokenListener {
                                override fun onComplete(errorCode: String?, authTicket: String?) {
                                    LogUtils.i(TAG, "errorCode:${errorCode}")
                                    // This follows the same ticket pattern as the game community
                                    // branch and also forwards fileBean.url to the resource
                                    // endpoint.
                                    this@UploadImageTask.uploadFileService!!.uploadResourceImage(
                                        type,
                                        authTicket ?: "",
                                        uploadFilesInfo,
                                        fileBean.maxSize,
                                        uploadListener,
                                        fileBean.url
                                    )

                                }
                            })
                    } else {// 没有代理
                        LogUtils.e(TAG, "CompactProxy is null.Please set Proxy!!")
                        uploadResourceImage(
                            type,
                            "",
                            uploadFilesInfo,
                            fileBean.maxSize,
                            uploadListener,
                            fileBean.url
                        )
                    }
                } else if (!TextUtils.isEmpty(fileBean.channelIdentify)) {
                    // LiveChat需要传字段名upload_filename
                    uploadFilesInfo["upload_filename"] = UploadFileInfo(
                        fileBean,
                        fileBean.uri,
                        fileBean.path,
                        fileBean.fileId,
                        fileBean.type
                    )
                    uploadForLiveChat(
                        fileBean.channelIdentify!!,
                        uploadFilesInfo,
                        fileBean.maxSize,
                        uploadListener
                    )
                }
            }
            // This marks the end of the submitted block, not of the upload; results arrive only
            // through uploadListener.
            LogUtils.d(TAG, "excute out:${Thread.currentThread().name}")
        }
        // The Future is stored after submit returns, so the job may already be running by the time
        // the task holds it.
        setFuture(future)
    }
}
