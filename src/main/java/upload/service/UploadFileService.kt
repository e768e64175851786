package upload.service

import app.util.common.TicketUrlBuilder
import com.syvitia.tsh.net.TSHHttpRequest
import upload.api.UploadCallback
import upload.api.UploadPart
import java.io.File

/**
 * Uploads the ticket page's images to the ticket server (TicketUrlBuilder.uploadUrl): one
 * multipart request with the item id and each image, recompressed to at most maxSize KB, sent
 * with the page's session cookie.
 */
class UploadFileService {
    companion object {
        /**
         * Handed to the request as the recompression quality for every upload.
         */
        private const val DEFAULT_QUALITY = 90

        @JvmStatic
        fun getDefaultRetryCount(): Int = 3

        /** Milliseconds. */
        @JvmStatic
        fun getDefaultTimeout(): Int = 30000

        /** KB. */
        @JvmStatic
        fun getDefaultMaxSizeKB(): Int = 5120
    }

    interface UploadResponseListener {
        fun onResponse(result: String)
        fun onError(e: Exception)
        fun onProgress(progress: Float)
    }

    /** The item of the page whose images this service uploads. */
    var itemId: String = ""

    /**
     * One request per service instance: setTimeout and cancel act on it, and a later upload reuses
     * it.
     */
    private val request = TSHHttpRequest()

    fun setTimeout(timeout: Int) {
        request.setTimeout(timeout)
    }

    fun cancel() {
        request.disconnect()
    }

    /**
     * files: form field name to the image's path.
     */
    fun upload(itemId: String, cookie: String, files: HashMap<String, String>, maxSize: Int,
               userAgent: String, listener: UploadResponseListener) {
        // Kept on the instance, and sent from there as the item_id form field.
        this.itemId = itemId
        val parts = HashMap<String, UploadPart>()
        for ((name, path) in files) {
            // Each form field is named by its map key and carries the file's last path segment as
            // its filename.
            parts[name] = UploadPart(File(path).name, path)
        }
        request.setQuality(DEFAULT_QUALITY)
        request.setUserAgent(userAgent)
        // The cookie carries the page's session. The hybrid header is sent as "1" on every upload.
        request.postMultipart(TicketUrlBuilder.uploadUrl,
            hashMapOf("Cookie" to cookie, "X-IGG-TICKET-HYBRID" to "1"),
            hashMapOf("item_id" to this.itemId), parts, maxSize,
            object : UploadCallback {
                override fun onProgress(progress: Float) = listener.onProgress(progress)
                // Kotlin's String(ByteArray) decodes the reply as UTF-8.
                override fun onResponse(response: ByteArray) = listener.onResponse(String(response))
                override fun onError(e: Exception) = listener.onError(e)
            })
    }
}
