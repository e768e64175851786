/*
 * Sends HTTP requests with HttpURLConnection and reports progress, response bytes or errors to an
 * UploadCallback. postForm and postMultipart both go through openConnection, write a body, then
 * pass the connection to handleResponse. The body is either URL-encoded pairs or multipart parts
 * whose files are re-encoded as images by compressImage. handleResponse reads the body through
 * readStream only on status 200, while get builds a query string and opens its own connection with
 * no body. The sample size, quality, user agent and timeout setters must be called before a
 * request, since their values are read while the connection and body are built.
 */
package com.syvitia.tsh.net

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.Log
import app.util.common.PercentEncoder
import upload.api.UploadCallback
import upload.api.UploadPart
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.InputStream
import java.io.PrintWriter
import java.net.HttpURLConnection
import java.net.URL

/**
 * HTTP 请求类
 */
class TSHHttpRequest {
    companion object{
        private val TAG = "TSHHttpClient"
        private val CONTENT_TYPE_HEADER = "Content-Type"
        private val MULTIPART_FORM_DATA = "multipart/form-data"
        private val APPLICATION_JSON = "application/json"
        private val CRLF = "\r\n"
        private val TWO_HYPHENS = "--"
        /**
         * Each multipart delimiter line is TWO_HYPHENS plus this value, and the last one also ends
         * with TWO_HYPHENS; the same value goes into the Content-Type header so the server can
         * split the parts.
         */
        private val boundary = "-----acme---tsh"
    }
    /**
     * Starting inSampleSize for compressImage, which grows by one per attempt until the encoded
     * image fits under compressKB.
     */
    private var sampleSize = 0
    /**
     * Compression quality passed to Bitmap.compress on every attempt; it stays fixed while only
     * the sample size changes.
     */
    private var quality = 0
    private var userAgent = "";
    /**
     * Connect and read timeout of the form and multipart requests in milliseconds; 0 waits as long
     * as the platform does.
     */
    private var timeout = 0
    /**
     * Holds the connection opened last by openConnection; each post overwrites it and get never
     * sets it, so disconnect only reaches the latest post.
     */
    private var connection: HttpURLConnection? = null

    fun setSampleSize(sampleSize: Int) {
        this.sampleSize = sampleSize
    }

    fun setQuality(quality: Int) {
        this.quality = quality
    }

    fun setUserAgent(ua: String) {
        this.userAgent = ua
    }

    fun setTimeout(timeout: Int) {
        this.timeout = timeout
    }

    fun postForm(url: String,
                 header: Map<String, String>?,
                 params: Map<String, String>?,
                 responseListener: UploadCallback) {
        try {
            // Caller headers are applied after these defaults in openConnection, so an entry with
            // the same name replaces them.
            val urlConnection = openConnection(url,
                    "Keep-Alive",
                    "no-cache",
                    "application/x-www-form-urlencoded",
                    header)
            // Asking for outputStream starts the request with the settings made so far, so every
            // header has to be set before this line.
            val dos = DataOutputStream(urlConnection.outputStream)
            writeForm(dos, params, responseListener)
            handleResponse(urlConnection, responseListener)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            // Any failure, from opening through reading the response, ends up here, so onError can
            // follow onProgress calls already made.
            responseListener.onError(e)
        }
    }

    private fun openConnection(url: String,
                               connectionValue: String,
                               cacheValue: String,
                               contentType: String,
                               header: Map<String, String>?): HttpURLConnection{
        val url = URL(url)
        connection = url.openConnection() as HttpURLConnection
        // doOutput must be true for outputStream to be usable, and on Android it also makes the
        // request a POST.
        connection!!.useCaches = false
        connection!!.connectTimeout = timeout
        connection!!.readTimeout = timeout
        connection!!.doOutput = true
        connection!!.doInput = true
        connection!!.setRequestProperty("Connection", connectionValue)
        connection!!.setRequestProperty("Cache-Control", cacheValue)
        connection!!.setRequestProperty(CONTENT_TYPE_HEADER, contentType)
        // The User-Agent is set before the caller's headers, so a "User-Agent" entry in header
        // wins.
        if (!TextUtils.isEmpty(userAgent)) {
            connection!!.setRequestProperty("User-Agent", userAgent)
        }
        if (header != null && header.isNotEmpty()) {
            val iterator = header.keys.iterator()
            while (iterator.hasNext()){
                val key = iterator.next();
                connection!!.setRequestProperty(key, header[key])
            }
        }
        return connection!!
    }

    /**
     * Joins the pairs as key=value separated by "&", percent-encoding only the values, so {a: "1",
     * b: "2"} becomes "a=1&b=2"; keys are appended raw.
     */
    private fun encodeParams(params: Map<String, String>?): String {
        val encodedParams = StringBuilder("")
        if (params != null && params.isNotEmpty()) {
            val iterator = params.keys.iterator()
            while (iterator.hasNext()) {
                val k = iterator.next()
                encodedParams.append(k).append("=")
                encodedParams.append(PercentEncoder.encode(params[k]))
                encodedParams.append("&")
            }
        }
        // Drops the trailing "&" left by the loop; for a null or empty map the builder stays empty
        // and "" is returned.
        if (encodedParams.isNotEmpty()) {
            encodedParams.deleteCharAt(encodedParams.length - 1)
        }
        return encodedParams.toString()
    }

    private fun writeForm(dos: DataOutputStream,
                          params: Map<String, String>?,
                          callback:UploadCallback) {
        callback.onProgress(0f)
        // PrintWriter encodes with the platform default charset and flush pushes the text through
        // to the connection; progress jumps straight from 0 to 100 because the body is written in
        // one piece.
        val printWriter = PrintWriter(dos)
        printWriter.print(encodeParams(params))
        printWriter.flush()
        callback.onProgress(100f)
    }

    private fun writeMultipartFormData(dos: DataOutputStream,
                               params: Map<String, String>?,
                               files: Map<String, UploadPart>?,
                               compressKB: Int,
                               callback: UploadCallback) {
        // Progress is 0 at the start, 10 once the text fields are written, the file parts share
        // the remaining 90, and 100 at the end.
        callback.onProgress(0f)
        var currentP = 0f
        var totalP = 100f
        if (params != null && params.isNotEmpty()) {
            val iterator = params.keys.iterator()
            while (iterator.hasNext()) {
                val key = iterator.next()
                dos.writeBytes(TWO_HYPHENS + boundary + CRLF)
                dos.writeBytes("Content-Disposition: form-data; name=\"${key}\"$CRLF")
                dos.writeBytes(CRLF)
                // Kotlin's toByteArray encodes values as UTF-8, whereas writeBytes for the header
                // lines keeps only the low byte of each char.
                dos.write(params[key]?.toByteArray())
                dos.writeBytes(CRLF)
            }
        }

        currentP = 10f
        callback.onProgress(currentP)
        totalP = 90f

        if (files != null && files.isNotEmpty()) {
            val iterator = files.keys.iterator()
            // Each file gets an equal share of the 90 points whatever its size; with two files
            // progressStep is 45.
            val progressStep = totalP / files.size
            while (iterator.hasNext()) {
                val fieldName = iterator.next()
                dos.writeBytes(TWO_HYPHENS + boundary + CRLF)
                dos.writeBytes("Content-Disposition: form-data; name=\"${fieldName}\";filename=\"${files[fieldName]?.fileName}\"$CRLF")
                dos.writeBytes(CRLF)
                // Files are decoded and re-encoded as images before upload, so the bytes sent are
                // the compressed output, not the file on disk.
                val inputStream =
                        compressImage(files[fieldName]?.path, compressKB, sampleSize, quality)
                // available() on a ByteArrayInputStream is its remaining length, here the whole
                // compressed image, so uploaded / fileSize runs from 0 to 1.
                val fileSize = inputStream.available()
                var len = 0
                var uploaded = 0
                var buffer = ByteArray(2 * 1024)
                while (inputStream.read(buffer, 0, 2 * 1024).also { len = it } != -1) {
                    dos.write(buffer, 0, len)
                    uploaded += len
                    Log.i(TAG, "$currentP = $currentP + $progressStep * ($uploaded * 1.0f / $fileSize)")
                    // With two files and half of a file sent, this reports 10 + 45 * 0.5 = 32.5.
                    callback.onProgress(currentP + progressStep * (uploaded * 1.0f / fileSize))
                }
                inputStream.close()
                dos.writeBytes(CRLF)
            }
        }
        // The closing delimiter has "--" on both sides of the boundary and marks the end of the
        // body.
        dos.writeBytes(TWO_HYPHENS + boundary + TWO_HYPHENS + CRLF)
        dos.flush()
        callback.onProgress(100f)
    }

    private fun compressImage(path: String?,
                              compressKB: Int,
                              sampleSize: Int,
                              quality: Int): ByteArrayInputStream {
        Log.i(TAG, "compressImage start...")
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = false
        options.inSampleSize = 1
        // Format resolves to JPEG for every extension, so every uploaded image is JPEG-encoded.
        var format: Bitmap.CompressFormat? = Bitmap.CompressFormat.JPEG
        if (path!!.endsWith("jpg") || path.endsWith("jpeg")) {
            format = Bitmap.CompressFormat.JPEG
        } else if (path.endsWith("png")) {
            format = Bitmap.CompressFormat.JPEG
        }
        val os = ByteArrayOutputStream()

        // BitmapFactory treats inSampleSize values below 1 as 1, so a sampleSize of 0 or 1 both
        // start at full resolution; the post-increment sets up the next attempt.
        var scale = sampleSize
        while (true) {
            // reset clears the previous attempt's bytes so that the size check measures only the
            // current encoding.
            os.reset()
            options.inSampleSize = scale++
            Log.i(TAG, "inSampleSize:" + options.inSampleSize)
            Log.i(TAG, "quality:" + quality)
            var bitmap = BitmapFactory.decodeFile(path, options)
            bitmap!!.compress(format, quality, os)
            Log.i(TAG, "bitmap size:" + os.toByteArray().size / 1024)
            // The size is counted in whole kilobytes by integer division; with compressKB 200,
            // 210000 bytes gives 205 and another attempt runs, while 204000 bytes gives 199 and
            // the loop stops.
            if ((os.toByteArray().size / 1024) <= compressKB) {
                break
            }
        }
        val inputStream = ByteArrayInputStream(os.toByteArray())
        Log.i(TAG, "compressImage end...")
        return inputStream
    }

    /**
     * Follows the same flow as postForm, but Content-Type carries the boundary used by
     * writeMultipartFormData, and compressKB is the kilobyte limit applied to each file.
     */
    fun postMultipart(url: String,
                      header: Map<String, String>?,
                      params: Map<String, String>?,
                      files: Map<String, UploadPart>?,
                      compressKB: Int,
                      responseListener: UploadCallback) {
        try {
            val urlConnection = openConnection(url,
                    "Keep-Alive",
                    "no-cache",
                    "multipart/form-data;boundary=$boundary",
                    header)
            val dos = DataOutputStream(urlConnection.outputStream)
            writeMultipartFormData(dos, params, files, compressKB, responseListener)
            handleResponse(urlConnection, responseListener)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            responseListener.onError(e)
        }
    }


    /**
     * Appends params to url as a query string and sends the default GET with no body; unlike the
     * posts, it sets no timeouts, Cache-Control or Connection headers.
     */
    fun get(url: String,
            header: Map<String, String>?,
            params: Map<String, String>?,
            responseListener: UploadCallback) {
        try {
            val queryParams = StringBuilder("")
            if (params != null && params.isNotEmpty()) {
                queryParams.append("?")
                val iterator = params.keys.iterator()
                while (iterator.hasNext()) {
                    val k = iterator.next()
                    queryParams.append(k).append("=")
                            .append(PercentEncoder.encode(params[k]))
                            .append("&")
                }
                // Removes the trailing "&", so {a: "1", b: "2"} yields "?a=1&b=2".
                if (queryParams.length > 1) {
                    queryParams.deleteCharAt(queryParams.length - 1)
                }
            }
            val _url = URL(url + queryParams.toString())
            var connection = _url.openConnection() as HttpURLConnection
            if (header != null && header.isNotEmpty()) {
                var iterator = header.keys.iterator()
                while (iterator.hasNext()) {
                    var key = iterator.next()
                    connection.setRequestProperty(key, header[key])
                }
            }
            if (!TextUtils.isEmpty(userAgent)) {
                connection.setRequestProperty("User-Agent", userAgent)
            }
            connection.connect()

            handleResponse(connection, responseListener)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            responseListener.onError(e)
        }
    }

    /**
     * 取服务器返回信息。
     */
    private fun handleResponse(connection: HttpURLConnection, callback:UploadCallback) {
        // Reading responseCode sends the request if needed and blocks until the status line
        // arrives.
        val responseCode = connection.responseCode
        Log.e(TAG, "post responseCode:$responseCode")
        // Only exactly 200 counts as success; any other status, including other 2xx codes, reports
        // a generic exception and the body is left unread.
        if (responseCode == 200) {
            val inputStream = connection.inputStream
            callback.onResponse(readStream(inputStream))
        } else {
            callback.onError(Exception("NetWork error!"))
        }
    }

    /**
     * Does nothing when no post has opened a connection yet.
     */
    public fun disconnect() {
        connection?.disconnect()
    }

    /**
     * 从服务器IO读取原始的数据 byte 数据
     * @param inputStream 原始数据流
     * @return 读取流中原始的 byte 数据
     * @throws IOException 流异常
     */
    private fun readStream(inputStream: InputStream): ByteArray {
        // Collects the whole body in memory and closes the input stream, so callers receive bytes
        // rather than a stream.
        val outStream = ByteArrayOutputStream()
        // 每次按 1024 字节块读取
        val buffer = ByteArray(1024)
        // 本次读取的字节数，读到末尾时为-1
        var readLength = -1
        while (inputStream.read(buffer).also { readLength = it } != -1) {
            // 写入到 ByteArrayOutputStream 中
            outStream.write(buffer, 0, readLength)
        }
        // 关闭流
        outStream.close()
        inputStream.close()

        return outStream.toByteArray()
    }
}
