/*
 * Runs one image upload on a thread pool shared by every instance and reports start, progress,
 * success and failure to the given UploadListener. start submits work that builds an
 * UploadFileService and passes it the session cookie, a one-entry path map, the size limit and a
 * user agent. The service's callbacks then set this task's result, progress, isDone and failure
 * state before forwarding each event to the listener. cancel acts on the future and uploader that
 * start creates, so calling it before start does nothing.
 */
package app.upload.task

import android.content.Context
import android.util.Log
import upload.service.UploadFileService
import app.photo.upload.UploadListener
import app.photo.upload.UploadTask
import app.image.cache.ImageRequest
import com.garbelix.operations.migrate.utils.MD5
import app.util.common.SessionCookies
import app.util.common.UserAgentBuilder
import com.syvitia.tsh.IGGTSHybrid
import java.util.concurrent.Executors
import java.util.concurrent.Future

class UploadImageTask(val context: Context, val image: ImageRequest, val uploadTaskStateListener: UploadListener) : UploadTask {
    companion object {
        private var TAG = "UploadImageTask"
        /**
         * A cached pool reuses idle threads and creates new ones as needed, so concurrent tasks
         * run in parallel with no fixed cap.
         */
        private val sharedExecutor = Executors.newCachedThreadPool()
    }
    /**
     * Computed once at construction, so id keeps this prefix even if the path is later reported
     * differently.
     */
    private val pathMd5: String = MD5().getMD5ofStr(image.path)
    // Unique per task instance, even when several tasks upload the same path
    override val id: String
        get() = pathMd5 + hashCode()
    override val itemId: String
        get() = image.itemId
    override val path get() = image.path
    override var isDone = false
        private set
    override var result = ""
        private set
    override var progress = 0f
        private set

    private var isFailed = false

    private var uploader: UploadFileService? = null
    private var uploadFuture: Future<*>? = null
    private val executor = sharedExecutor
    /**
     * The uploader is still null if the submitted block has not yet reached its creation, and any
     * exception here is swallowed.
     */
    override fun cancel() {
        try {
            uploadFuture?.cancel(true)
            uploader?.cancel()
        } catch (e: Exception) {
        }
    }

    override fun start() {
        uploadFuture = executor.submit {
            // Fired on the pool thread with progress 0, before the uploader exists.
            uploadTaskStateListener.onUploadStart(this, 0f)
            uploader = UploadFileService()
            uploader!!.itemId = image.itemId
            uploader!!.setTimeout(image.timeout)
            val pathMap = HashMap<String, String>()
            pathMap.put("img0", image.path)
            uploader!!.upload(image.itemId,
                    SessionCookies.loadCookie(context,SessionCookies.sessionCookieName,""),
                    pathMap, image.maxSize,
                    UserAgentBuilder.buildUserAgent(context, IGGTSHybrid.sharedInstance().version.userAgentCommentVersionName),
                    object : UploadFileService.UploadResponseListener {
                        override fun onResponse(result: String) {
                            Log.i(TAG, "upload onFinished(" + result + ")")
                            // The qualifier is required because the callback parameter shadows the
                            // task's result property.
                            this@UploadImageTask.result = result
                            isDone = true
                            isFailed = false
                            uploadTaskStateListener.onUploadFinished(this@UploadImageTask, result)
                        }

                        override fun onError(e: Exception) {
                            Log.i(TAG, "upload onFailure")
                            // isDone is set on failure as well, so it means finished rather than
                            // succeeded.
                            isDone = true
                            isFailed = true
                            uploadTaskStateListener.onUploadFailure(this@UploadImageTask, e)
                        }

                        override fun onProgress(progress: Float) {
                            Log.i(TAG,"progress:$progress")
                            this@UploadImageTask.progress = progress
                            uploadTaskStateListener.onUploadProgress(this@UploadImageTask,progress)
                        }

                    })
        }
    }
}
