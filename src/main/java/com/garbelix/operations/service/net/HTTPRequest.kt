/*
 * Sends HTTP requests through HttpURLConnection and reports each outcome to listener callbacks.
 * get appends params as a query string, and the first post sends them as a URL-encoded body. The
 * chunked post splits one file into 5 MiB parts and sends each part as its own multipart request.
 * The last post writes params plus images that compressImage first re-encodes to fit a size limit.
 * Each request treats only HTTP 200 as success and reads the body as a string, and any exception
 * goes to onFailure. Sample size, quality and User-Agent must be set before a request to take
 * effect.
 */
package com.garbelix.operations.service.net

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.text.TextUtils

import com.garbelix.operations.migrate.bean.GeneralResponse
import com.garbelix.operations.utils.LogUtils
import com.garbelix.operations.utils.encode

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.PrintWriter
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import java.util.HashMap

import org.json.JSONObject

class HTTPRequest {
    /**
     * Set by each post variant, once per part in the chunked upload, so that cancel() can
     * disconnect the request in flight.
     */
    private var connection: HttpURLConnection? = null

    companion object {
        @JvmField
        var TAG = "HTTPRequest"
        const val CONTENT_TYPE = "Content-Type"
        const val MULTIPART_FORM_DATA = "multipart/form-data"
        const val JSON_DATA = "application/json"
        @JvmField
        var CRLF = "\r\n"
        @JvmField
        var TWO_HYPHENS = "--"
        /**
         * Delimiter lines are TWO_HYPHENS + BOUNDARY, and the closing line adds TWO_HYPHENS after
         * it, so the Content-Type header and the body must use this same value.
         */
        @JvmField
        var BOUNDARY = "--------operationssdk"
    }

    /**
     * Starting BitmapFactory sample size for compressImage, which adds one on every attempt; the
     * default 0 decodes at full size because BitmapFactory treats values below 1 as 1.
     */
    private var inSampleSize: Int = 0
    /**
     * Starting JPEG quality for compressImage, lowered in steps of 10 only once a pass stops
     * shrinking the output.
     */
    private var quality: Int = 0
    /**
     * Sent as User-Agent by every request when it is non-empty.
     */
    private var ua: String = ""
    /**
     * 5 MiB (5,242,880 bytes): the chunk size of the chunked upload and the buffer size in
     * getPartData.
     */
    val MAX_SIZE_OF_PART: Int = 5 * 1024 * 1024

    fun setInSampleSize(inSampleSize: Int) {
        this.inSampleSize = inSampleSize
    }

    fun setQuality(quality: Int) {
        this.quality = quality
    }

    fun setUserAgent(ua: String) {
        this.ua = ua
    }

    /**
     * Acts only on the connection held in the field, which is the latest post request or upload
     * part.
     */
    fun cancel() {
        connection?.disconnect()
    }

    /**
     * Builds a query suffix from params, with each value passed through encode, then opens the
     * connection, applies headers and User-Agent, connects and hands the connection to
     * processReponse. Any exception, including one from URL parsing or connecting, is reported
     * through onFailure.
     */
    fun get(url: String, headers: Map<String, String>?, params: Map<String, String>?, responseListener: HTTPResponseListener) {
        try {
            var stringBuilder = StringBuilder("")
            if (params != null && params.size > 0) {
                stringBuilder.append("?")
                for (key in params.keys) {
                    stringBuilder.append(key)
                    stringBuilder.append("=")
                    stringBuilder.append(encode(params[key]))
                    stringBuilder.append("&")
                }
                // Drops the trailing '&', so {a=1, b=2} becomes "?a=1&b=2".
                if (stringBuilder.length > 1) {
                    stringBuilder.deleteCharAt(stringBuilder.length - 1)
                }
            }
            val urlObj = URL(url + stringBuilder.toString())
            LogUtils.d(TAG, "url:$urlObj")
            val connection = urlObj.openConnection() as HttpURLConnection

            headers?.let { it ->
                if (it.size > 0) {
                    // map is used only to set each header. Headers are applied before User-Agent,
                    // so a non-empty ua replaces any User-Agent given in headers.
                    it.keys.map { key -> connection.setRequestProperty(key, it[key]) }
                }
            }

            if (!TextUtils.isEmpty(ua)) {
                connection.setRequestProperty("User-Agent", ua)
            }
            LogUtils.d(TAG, "request:" + connection.url)
            connection.connect()
            processReponse(connection, responseListener)
        } catch (e: Exception) {
            e.printStackTrace()
            responseListener.onFailure(e)
        }
    }

    /**
     * Writing to the output stream opens the connection implicitly, so no explicit connect() is
     * needed before processReponse.
     */
    fun post(url: String, headers: Map<String, String>?, params: Map<String, String>?, responseListener: HTTPResponseListener) {
        try {
            LogUtils.d(TAG, "url:$url")

            connection = createPostConnection(url, "Keep-Alive", "no-cache", "application/x-www-form-urlencoded", headers)

            val outputStream = DataOutputStream(connection!!.outputStream)
            writeFormData(outputStream, params, responseListener)

            processReponse(connection!!, responseListener)
        } catch (e: Exception) {
            e.printStackTrace()
            responseListener.onFailure(e)
        }
    }

    /**
     * Sends one file as ceil(size / 5 MiB) sequential multipart requests. Each request carries
     * params plus a chunk field (0-based index) and a chunks field (total), with the part bytes
     * under upload_filename. The next part is sent only after an HTTP 200 whose GeneralResponse
     * succeeds. A read error, a non-200 code, an unsuccessful response or an exception calls
     * onFailure and stops. onPartFinish fires after every accepted part; onResponse fires only
     * when the server reports chunks_done.
     */
    fun post(context: Context, url: String, headers: Map<String, String>?, params: Map<String, String>?, dataFile: MultipartFormDataFile, responseListener: HTTPResponseForFilePartsUploadListener) {
        try {
            val absolutePath = dataFile.getAbsolutePath()
            val file = File(absolutePath)
            // Rounded up: a 12 MiB file gives 2 full parts plus a 2 MiB remainder, so partCount is
            // 3.
            var partCount: Long = file.length() / MAX_SIZE_OF_PART
            if (file.length() % MAX_SIZE_OF_PART != 0L) {
                partCount++
            }
            LogUtils.d(TAG, "partSize:$partCount")

            var index = 0L
            while (index < partCount) {
                val partData = getPartData(context, index.toInt(), dataFile)
                // Null or empty means nothing could be read at this offset, so the upload stops
                // instead of sending an empty part.
                if (partData == null || partData.isEmpty()) {
                    responseListener.onFailure(Exception("read file error."))
                    return
                }

                LogUtils.d(TAG, "index:$index")

                // A fresh connection per part, stored in the field so cancel() stops the current
                // part.
                connection = createPostConnection(url, "Keep-Alive", "no-cache", "${MULTIPART_FORM_DATA};boundary=$BOUNDARY", headers)

                val outputStream = connection!!.outputStream
                val dataOutputStream = DataOutputStream(outputStream)

                // Copied so the chunk fields don't change the caller's map; null params throw
                // here, and the exception reaches onFailure.
                val formData: MutableMap<String, String> = HashMap<String, String>(params!!)
                formData["chunk"] = "${index}"
                formData["chunks"] = "$partCount"
                if (formData.size > 0) {
                    // Each field is a boundary line, a Content-Disposition header, a blank line,
                    // the value bytes and a CRLF.
                    for (key in formData.keys) {
                        dataOutputStream.writeBytes(TWO_HYPHENS + BOUNDARY + CRLF)
                        dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"$key\"$CRLF")
                        dataOutputStream.writeBytes(CRLF)
                        dataOutputStream.write(formData[key]?.toByteArray())
                        dataOutputStream.writeBytes(CRLF)
                    }
                }

                val filename = dataFile.getName()
                dataOutputStream.writeBytes(TWO_HYPHENS + BOUNDARY + CRLF)
                dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"upload_filename\";filename=\"$filename\"" + CRLF)
                dataOutputStream.writeBytes(CRLF)
                dataOutputStream.write(partData, 0, partData.size)
                dataOutputStream.writeBytes(CRLF)
                // The closing delimiter ends the body; flush pushes all bytes out before
                // responseCode sends the request and waits.
                dataOutputStream.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + CRLF)
                dataOutputStream.flush()

                val responseCode = connection!!.responseCode
                if (connection!!.responseCode > 299) {
                    LogUtils.e(TAG, "post responseCode:$responseCode, ${connection!!.responseMessage}")
                }

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    LogUtils.d(TAG, "response url:${connection!!.url}")
                    val responseStream = connection!!.inputStream
                    val responseBytes = readStream(responseStream)
                    val responseData = String(responseBytes, Charset.defaultCharset())
                    LogUtils.d(TAG, "responseData:$responseData")

                    val response = GeneralResponse.generator(responseData)
                    if (response.isSuccess) {
                        val data: String = response.data
                        var chunk = Chunk()
                        // data must be a JSON object. index and message are optional, but a
                        // missing chunks_done makes getBoolean throw, and that ends in onFailure.
                        val jsonObject: JSONObject = JSONObject(data)
                        if (!jsonObject.isNull("index")) {
                            chunk.index = jsonObject.getInt("index")
                        }
                        if (!jsonObject.isNull("message")) {
                            chunk.message = jsonObject.getString("message")
                        }
                        chunk.chunksDone = jsonObject.getBoolean("chunks_done")
                        if (chunk.chunksDone) {
                            LogUtils.d(TAG, "upload finish")
                            responseListener.onPartFinish(index.toInt(), partCount.toInt())
                            responseListener.onResponse(responseData)
                        } else {
                            LogUtils.d(TAG, "upload part:${chunk.index} finish")
                            responseListener.onPartFinish(index.toInt(), partCount.toInt())
                        }
                    } else {
                        responseListener.onFailure(Exception("Response error:" + response.error.code))
                        return
                    }
                } else {
                    responseListener.onFailure(Exception("NetWork error! response code:$responseCode"))
                    return
                }
                index++
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "", e)
            responseListener.onFailure(e)
        }
    }

    /**
     * Sends params and every file in one multipart request. It returns without calling
     * processReponse when an image could not be shrunk enough, because onFileException has already
     * been called.
     */
    fun post(context: Context, url: String, headers: Map<String, String>?, params: Map<String, String>?, files: Map<String, MultipartFormDataFile>?, maxSize: Int, responseListener: HTTPResponseForFileUploadListener) {
        try {
            LogUtils.d(TAG, "url:$url")

            connection = createPostConnection(url, "Keep-Alive", "no-cache", "${MULTIPART_FORM_DATA};boundary=$BOUNDARY", headers)

            val outputStream = DataOutputStream(connection!!.outputStream)
            if (!writeMultipartFormData(context, outputStream, params, files, maxSize, responseListener))
                return

            processReponse(connection!!, responseListener)
        } catch (e: Exception) {
            e.printStackTrace()
            responseListener.onFailure(e)
        }
    }

    /**
     * Returns up to 5 MiB starting at index * 5 MiB, or null when nothing is left at that offset.
     * Below Android Q it seeks in the file at getAbsolutePath. From Q on it reads the content Uri,
     * which can only move forward.
     */
    private fun getPartData(context: Context, index: Int, dataFile: MultipartFormDataFile): ByteArray? {
        var partData: ByteArray? = null
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val file = File(dataFile.getAbsolutePath())
            val randomAccessFile = RandomAccessFile(file, "r")
            try {
                val byteArray = ByteArray(MAX_SIZE_OF_PART)
                randomAccessFile.seek(index * MAX_SIZE_OF_PART.toLong())
                // A single read: at the end of the file n falls below MAX_SIZE_OF_PART, and the
                // bytes are then copied into an array of exactly that size.
                val n = randomAccessFile.read(byteArray)
                if (n != -1) {
                    if (n == MAX_SIZE_OF_PART) {
                        partData = byteArray
                    } else {
                        partData = ByteArray(n)
                        System.arraycopy(byteArray, 0, partData, 0, n)
                    }
                }
            } finally {
                randomAccessFile.close()
            }
        } else {
            var inputStream = context.contentResolver.openInputStream(Uri.parse(dataFile.getUri()))
            var byteArray = ByteArray(MAX_SIZE_OF_PART)
            if (inputStream != null) {
                try {
                    // skip may move less than asked or return 0. After a 0, one read() tells the
                    // end of the stream (-1, stop) from a stalled skip, in which case the byte
                    // read is counted as skipped.
                    var toSkip = index.toLong() * MAX_SIZE_OF_PART
                    while (toSkip > 0) {
                        val skipped = inputStream.skip(toSkip)
                        if (skipped > 0) {
                            toSkip -= skipped
                        } else if (inputStream.read() == -1) {
                            break
                        } else {
                            toSkip--
                        }
                    }
                    // read can return fewer bytes than requested, so this loops until the buffer
                    // is full or the stream ends; for a 2 MiB final part, n stops at 2,097,152.
                    var n = 0
                    while (n < MAX_SIZE_OF_PART) {
                        val r = inputStream.read(byteArray, n, MAX_SIZE_OF_PART - n)
                        if (r == -1) {
                            break
                        }
                        n += r
                    }
                    if (n > 0) {
                        if (n == MAX_SIZE_OF_PART) {
                            partData = byteArray
                        } else {
                            partData = ByteArray(n)
                            System.arraycopy(byteArray, 0, partData, 0, n)
                        }
                    }
                } finally {
                    inputStream.close()
                }
            }
        }
        return partData
    }

    /**
     * Sets caching off and input and output on, then the fixed headers. The caller's headers come
     * after them, so a caller header with the same name replaces Connection, Cache-Control,
     * Content-Type or User-Agent.
     */
    private fun createPostConnection(url: String, connectionMode: String, cacheControlMode: String, contentType: String, headers: Map<String, String>?): HttpURLConnection {
        val urlObj = URL(url)
        LogUtils.d(TAG, "request post:" + url)
        val conn = urlObj.openConnection() as HttpURLConnection

        conn.useCaches = false
        conn.doOutput = true
        conn.doInput = true
        conn.setRequestProperty("Connection", connectionMode)
        conn.setRequestProperty("Cache-Control", cacheControlMode)
        conn.setRequestProperty("Content-Type", contentType)
        if (!TextUtils.isEmpty(ua)) {
            conn.setRequestProperty("User-Agent", ua)
        }

        headers?.let { it ->
            if (it.size > 0) {
                for (key in it.keys) {
                    conn.setRequestProperty(key, it[key])
                }
            }
        }
        return conn
    }

    /**
     * Reading responseCode sends the request if it is still pending. Only exactly 200 reaches
     * onResponse, with the body decoded in the platform default charset. Any other code goes to
     * onFailure, and codes above 299 are also logged.
     */
    private fun processReponse(conn: HttpURLConnection, responseListener: HTTPResponseListener) {
        val responseCode = conn.responseCode
        if (conn.responseCode > 299) {
            LogUtils.e(TAG, "post responseCode:$responseCode, ${conn.responseMessage}")
        }
        if (responseCode == HttpURLConnection.HTTP_OK) {
            LogUtils.d(TAG, "response:${conn.url}")
            val responseStream = conn.inputStream
            val responseBytes = readStream(responseStream)
            responseListener.onResponse(String(responseBytes, Charset.defaultCharset()))
        } else {
            responseListener.onFailure(Exception("NetWork error!"))
        }
    }

    /**
     * Drains the stream into memory in 1 KB reads and closes it, so the whole body is held at
     * once.
     */
    private fun readStream(inStream: InputStream): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()

        val arrayOfByte = ByteArray(1024)
        var length = -1
        while ((inStream.read(arrayOfByte).also { length = it }) != -1) {
            byteArrayOutputStream.write(arrayOfByte, 0, length)
        }
        byteArrayOutputStream.close()
        inStream.close()

        return byteArrayOutputStream.toByteArray()
    }

    /**
     * Same key=value& encoding as get, without the leading '?'; null or empty params give an empty
     * string.
     */
    private fun transform(param: Map<String, String>?): String {
        var stringBuilder = StringBuilder("")

        param?.let { it ->
            if (it.size > 0) {
                for (key in it.keys) {
                    stringBuilder.append(key)
                    stringBuilder.append("=")
                    stringBuilder.append(encode(it[key]))
                    stringBuilder.append("&")
                }
            }
        }
        if (stringBuilder.length > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length - 1)
        }

        return stringBuilder.toString()
    }

    /**
     * Progress jumps from 0 to 100 because the body is written in one go; PrintWriter encodes the
     * text with the platform default charset.
     */
    private fun writeFormData(outputStream: DataOutputStream, params: Map<String, String>?, responseListener: HTTPResponseListener) {
        responseListener.onProgress(0f)

        val out = PrintWriter(outputStream)
        out.print(transform(params))
        out.flush()

        responseListener.onProgress(100f)
    }

    /**
     * Writes the whole multipart body: params first (progress 0 to 10), then each file, with delta
     * = 90 / file count. It returns false only when compressImage gives up with the message
     * "37926", after calling onFileException. Any other exception passes up to the calling post,
     * which reports it through onFailure.
     */
    private fun writeMultipartFormData(context: Context, outputStream: DataOutputStream, params: Map<String, String>?, files: Map<String, MultipartFormDataFile>?, maxSize: Int, responseListener: HTTPResponseForFileUploadListener): Boolean {
        var progress = 0F
        responseListener.onProgress(progress)

        params?.let { it ->
            if (it.size > 0) {
                for (key in it.keys) {
                    outputStream.writeBytes(TWO_HYPHENS + BOUNDARY + CRLF)
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"$key\"" + CRLF)
                    outputStream.writeBytes(CRLF)
                    outputStream.write(it[key]?.toByteArray())
                    outputStream.writeBytes(CRLF)
                }
            }
        }
        progress = 10f
        responseListener.onProgress(progress)

        files?.let {
            if (it.size > 0) {
                var delta = 90f / it.size
                for (key in it.keys) {
                    var filename = it[key]?.getName()
                    // Every file part gets a .jpeg name because compressImage always encodes JPEG.
                    if (filename != null && !filename.endsWith(".jpeg")) {
                        filename += ".jpeg"
                    }
                    outputStream.writeBytes(TWO_HYPHENS + BOUNDARY + CRLF)
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"$key\";filename=\"$filename\"" + CRLF)
                    outputStream.writeBytes(CRLF)
                    try {
                        val inputStream = compressImage(context, it[key]?.getAbsolutePath(), it[key]?.getUri(), maxSize, inSampleSize, quality)
                        // For a ByteArrayInputStream, available() is the full compressed length.
                        // With one file (delta 90), 2048 of 4096 bytes sent reports 10 + 90 * 2048
                        // / 4096 = 55.
                        val size = inputStream.available()
                        var n = 0
                        var num = 0

                        val byteArray = ByteArray(2048)
                        while ((inputStream.read(byteArray).also { n = it }) != -1) {
                            outputStream.write(byteArray, 0, n)
                            num += n
                            // each file takes an equal share of the remaining 90%
                            responseListener.onProgress(progress + delta * num / size)
                        }

                        inputStream.close()
                        outputStream.writeBytes(CRLF)
                    } catch (e: Exception) {
                        if ("37926" == e.message) {
                            responseListener.onFileException(e.message ?: "")
                            return false
                        } else {
                            throw e
                        }
                    }
                }
            }
        }

        outputStream.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + CRLF)
        outputStream.flush()

        responseListener.onProgress(100f)
        return true
    }

    /**
     * Re-encodes the image as JPEG until the output is at most maxSize KB, and returns it as an
     * in-memory stream. Each pass decodes with a sample size one larger than the last. Quality
     * stays at its start until two passes in a row give the same KB size; from then on it drops 10
     * on every pass. If sizes stall while quality is already 0 or below, it throws
     * Exception("37926").
     */
    private fun compressImage(context: Context, filePath: String?, uri: String?, maxSize: Int, inSampleSize: Int, quality: Int): ByteArrayInputStream {
        LogUtils.d(TAG, "compressImage start...")
        var needCompress = true
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = false
            this.inSampleSize = 1
        }
        var compressFormat = Bitmap.CompressFormat.JPEG
        when {
            // filePath must be non-null here, because it is dereferenced to choose the format,
            // while the pixels are decoded from uri.
            filePath!!.endsWith("jpg") || filePath.endsWith("jpeg") -> compressFormat = Bitmap.CompressFormat.JPEG
            filePath.endsWith("png") -> compressFormat = Bitmap.CompressFormat.JPEG
        }

        val baos = ByteArrayOutputStream()
        var lastLen = 0
        var baosLen = 0
        var sampleSize: Int = inSampleSize
        var compressQuality: Int = quality
        do {
            baos.reset()
            options.inSampleSize = sampleSize++

            LogUtils.d(TAG, "inSampleSize:${options.inSampleSize};uri:$uri")
            LogUtils.d(TAG, "quality:$compressQuality")

            // content: Uris are opened through the ContentResolver; any other value is opened as a
            // file path.
            val bitmap: Bitmap? =
                    if (uri != null && uri.startsWith("content:")) {
                        context.contentResolver.openInputStream(Uri.parse(uri))?.use { BitmapFactory.decodeStream(it, null, options) }
                    } else {
                        val file = File(uri)
                        val inputStream = FileInputStream(file)
                        val decoded = BitmapFactory.decodeStream(inputStream, null, options)
                        inputStream.close()
                        decoded
                    }

            // A failed decode leaves bitmap null and throws here, and writeMultipartFormData
            // rethrows that.
            bitmap!!

            //压缩比例
            bitmap.compress(compressFormat, compressQuality, baos)
            // Size in whole KB by integer division: with maxSize 200, an output of 512,000 bytes
            // is 500 KB, so another pass runs with sampleSize one larger.
            baosLen = baos.toByteArray().size / 1024
            if (baosLen <= maxSize) {
                break
            } else {
                LogUtils.d(TAG, "bitmap size: $baosLen")

                // With quality 80, two passes of 300 KB drop quality to 70, and every later pass
                // lowers it by 10 more whatever the size.
                if (lastLen == baosLen) {
                    if (compressQuality > 0) {
                        compressQuality -= 10
                    } else {
                        needCompress = false
                    }
                } else if (compressQuality != quality) {
                    compressQuality -= 10
                }

                if (!needCompress) {
                    break
                }
            }
            lastLen = baosLen
        } while (true)

        if (!needCompress) {
            LogUtils.i(TAG, "bitmap is too large")
            throw Exception("37926")
        }
        val newBais = ByteArrayInputStream(baos.toByteArray())
        LogUtils.d(TAG, "compressImage end...")
        return newBais
    }
}
