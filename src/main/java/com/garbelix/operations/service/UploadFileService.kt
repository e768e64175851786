/*
 * Uploads images and videos to several server endpoints as multipart HTTP posts and passes the
 * results to a caller's listener. Each image method turns the caller's map of UploadFileInfo into
 * multipart parts and builds its own cookie header and form fields. It then applies the shared
 * sample-size and quality settings, using defaults when they are zero, and forwards the four
 * callbacks unchanged. Video upload is two requests in order: a token request whose JSON gives an
 * upload URL and token, then an upload in parts whose progress is mapped into the 10 to 100 range.
 * Every request is kept in one field, so cancel reaches only the most recent one.
 */
package com.garbelix.operations.service

import android.content.Context
import android.text.TextUtils

import com.garbelix.operations.migrate.bean.GeneralResponse
import com.garbelix.operations.service.net.HTTPRequest
import com.garbelix.operations.service.net.HTTPResponseForFilePartsUploadListener
import com.garbelix.operations.service.net.HTTPResponseForFileUploadListener
import com.garbelix.operations.service.net.HTTPResponseListener
import com.garbelix.operations.service.net.MultipartFormDataFile
import com.garbelix.operations.service.upload.bean.FileBean
import com.garbelix.operations.service.upload.bean.UploadFileInfo
import com.garbelix.operations.utils.GAME_COMMUNITY
import com.garbelix.operations.utils.LIVE_CHAT_SESSION
import com.garbelix.operations.utils.LogUtils
import com.garbelix.operations.utils.TSH_SESSION
import com.garbelix.operations.utils.uploadImageApi
import com.garbelix.operations.utils.uploadImageApiForGameCommunity
import com.garbelix.operations.utils.uploadImageApiForLiveChat
import com.garbelix.operations.utils.uploadImageForResource
import com.garbelix.operations.utils.uploadTokenApiForLiveChat

import java.util.HashMap

import org.json.JSONObject

class UploadFileService(context: Context?) : BaseService(context) {

      companion object {
          var TAG = "TSHUploadFileService"
          /**
           * Used in place of a maxSize argument of 0 by every image upload method; it is passed
           * straight to HTTPRequest.post.
           */
          const val MAX_SIZE = 5120
          /**
           * Zero in the inSampleSize field means "not set", so this value of 2 is applied whenever
           * setInSampleSize was never called or was called with 0.
           */
          const val DEFAULT_INSAMPLESIZE = 2
          /**
           * Same fallback rule as the sample size: a quality of 0 becomes 90 before it is handed
           * to HTTPRequest.
           */
          const val DEFAULT_QUALITY = 90
      }

      /**
       * Holds only the latest request started by any upload method, because each method overwrites
       * it. Earlier requests from the same instance can no longer be cancelled through cancel().
       */
      private var httpRequest: HTTPRequest? = null

      /**
       * Kept across calls on the same instance. It must be set before an upload method runs,
       * because each method reads it when it builds its request.
       */
      private var inSampleSize = 0

      private var quality = 0

      /**
       * Has no effect on a request already started. Passing 0 restores the default of 2 for later
       * uploads.
       */
      fun setInSampleSize(inSampleSize:Int){
          this.inSampleSize = inSampleSize
      }

      fun setQuality(quality:Int){
          this.quality = quality
      }

      private fun getFirstFileName(files: Map<String, String>?): String {

          var path = ""
          files?.let {
              for (key in files.keys) {
                  if (!TextUtils.isEmpty(files[key])) {
                      path = files[key]!!
                  }
              }
          }

          return path
      }

      /**
       * Skips entries whose UploadFileInfo is null or whose path is null or empty, so those keys
       * never reach the request. A null map gives an empty map, and the post then goes out with
       * only headers and form fields. The map key is kept as the part's key, and the part's name
       * comes from fileBean.fileUploadId.
       */
      private fun transform(files: Map<String, UploadFileInfo>?): HashMap<String, MultipartFormDataFile> {

          val map = HashMap<String,MultipartFormDataFile>()

          files?.let {
              for(key in files.keys){
                  if(!TextUtils.isEmpty(files[key]?.path)){
                      map[key] = TSHMultipartFormDataFile(files[key]!!.fileBean,files[key]!!.path,files[key]!!.uri)
                  }
              }
          }
          return map
      }

      /**
       * Acts only on the request in httpRequest, and does nothing if no upload has been started.
       * Any exception from cancel is logged and swallowed, so the caller is never told that
       * cancelling failed.
       */
      fun cancel(){
          try{
              httpRequest?.cancel()
          }catch (e: Exception){
              LogUtils.e(TAG,"",e)
          }
      }

      fun uploadForTSH(itemId: String, files: Map<String, UploadFileInfo>?, maxSize: Int,
                       uploadResponseListener: UploadFileResponseListener) {
          // Map order is preserved only as far as HashMap allows, so the parts may be sent in a
          // different order than the caller's map.
          val multipartFormDataFiles = transform(files)

          val header = HashMap<String, String>()
          // The cookie comes from the stored TSH_SESSION session. The extra header marks the
          // request for the hybrid ticket flow.
          val cookie = getCookie(TSH_SESSION)
          header["Cookie"] = cookie
          header["x-gpc-ticket-hybrid"] = "1"

          val param = HashMap<String, String>()
          param["item_id"] = itemId
          // The upload name is fixed as "img0" no matter how many files are in the map.
          param["upload_name"] = "img0"
          httpRequest = createHTTPRequest()
          // Both settings must be applied before post is called, because post receives the image
          // and the size limit in the same call.
          httpRequest!!.setInSampleSize(if (inSampleSize == 0) DEFAULT_INSAMPLESIZE else inSampleSize)
          httpRequest!!.setQuality(if (quality == 0) DEFAULT_QUALITY else quality)
          httpRequest!!.post(context, uploadImageApi(), header, param, multipartFormDataFiles, if (maxSize == 0) MAX_SIZE else maxSize,
              object : HTTPResponseForFileUploadListener {
                  override fun onResponse(response: String) {
                      uploadResponseListener.onFinished(response)
                  }

                  override fun onFailure(e: Exception) {
                      uploadResponseListener.onFailure(e)
                  }

                  override fun onFileException(code: String) {
                      uploadResponseListener.onFileException(code)
                  }

                  override fun onProgress(progress: Float) {
                      uploadResponseListener.onProgress(progress)
                  }

              })
      }

      /**
       * Same flow as uploadForTSH, but it uses the live-chat session cookie and header and sends
       * the channel identifier instead of an item id.
       */
      fun uploadForLiveChat(channelIdentify: String, files: Map<String, UploadFileInfo>?, maxSize: Int, uploadResponseListener: UploadFileResponseListener) {
          val multipartFormDataFiles = transform(files)

          val header = HashMap<String, String>()
          val cookie = getCookie(LIVE_CHAT_SESSION)
          header["Cookie"] = cookie
          header["x-gpc-live-chat"] = "1"

          val param = HashMap<String, String>()
          param["channel_identify"] = channelIdentify
          httpRequest = createHTTPRequest()
          httpRequest!!.setInSampleSize(if (inSampleSize == 0) DEFAULT_INSAMPLESIZE else inSampleSize)
          httpRequest!!.setQuality(if (quality == 0) DEFAULT_QUALITY else quality)
          httpRequest!!.post(context, uploadImageApiForLiveChat(), header, param, multipartFormDataFiles, if (maxSize == 0) MAX_SIZE else maxSize,
              object : HTTPResponseForFileUploadListener {
                  override fun onResponse(response: String) {
                      uploadResponseListener.onFinished(response)
                  }

                  override fun onFailure(e: Exception) {
                      uploadResponseListener.onFailure(e)
                  }

                  override fun onFileException(code: String) {
                      uploadResponseListener.onFileException(code)
                  }

                  override fun onProgress(progress: Float) {
                      uploadResponseListener.onProgress(progress)
                  }

              })
      }

      /**
       * Uses the game-community session cookie and sends both the game id and the SSO token as
       * form fields. Unlike the TSH and live-chat uploads, it adds no extra marker header.
       */
      fun uploadForGameCommunity(gameId: String, ssoToken: String, files: Map<String, UploadFileInfo>?, maxSize: Int, uploadResponseListener: UploadFileResponseListener) {
          val multipartFormDataFiles = transform(files)

          val header = HashMap<String, String>()
          val cookie = getCookie(GAME_COMMUNITY)
          header["Cookie"] = cookie

          val param = HashMap<String, String>()
          param["game_id"] = gameId
          param["sso_token"] = ssoToken
          httpRequest = createHTTPRequest()
          httpRequest!!.setInSampleSize(if (inSampleSize == 0) DEFAULT_INSAMPLESIZE else inSampleSize)
          httpRequest!!.setQuality(if (quality == 0) DEFAULT_QUALITY else quality)
          httpRequest!!.post(context, uploadImageApiForGameCommunity(), header, param, multipartFormDataFiles, if (maxSize == 0) MAX_SIZE else maxSize,
              object : HTTPResponseForFileUploadListener {
                  override fun onResponse(response: String) {
                      uploadResponseListener.onFinished(response)
                  }

                  override fun onFailure(e: Exception) {
                      uploadResponseListener.onFailure(e)
                  }

                  override fun onFileException(code: String) {
                      uploadResponseListener.onFileException(code)
                  }

                  override fun onProgress(progress: Float) {
                      uploadResponseListener.onProgress(progress)
                  }

              })
      }

      /**
       * Sends no cookie or other header, so the SSO token form field is the only credential in the
       * request. A non-null url replaces the default resource endpoint; leaving it null, for
       * example, posts to uploadImageForResource().
       */
      fun uploadResourceImage(type:String,ssoToken:String, files: Map<String, UploadFileInfo>?, maxSize: Int, uploadResponseListener: UploadFileResponseListener, url: String? = null) {
          val multipartFormDataFiles = transform(files)

          val header = HashMap<String, String>()

          val param = HashMap<String, String>()
          param["usage"] = type
          param["sso_token"] = ssoToken

          httpRequest = createHTTPRequest()
          httpRequest!!.setInSampleSize(if (inSampleSize == 0) DEFAULT_INSAMPLESIZE else inSampleSize)
          httpRequest!!.setQuality(if (quality == 0) DEFAULT_QUALITY else quality)
          httpRequest!!.post(context, url ?: uploadImageForResource(), header, param, multipartFormDataFiles, if (maxSize == 0) MAX_SIZE else maxSize,
              object : HTTPResponseForFileUploadListener {
                  override fun onResponse(response: String) {
                      uploadResponseListener.onFinished(response)
                  }

                  override fun onFailure(e: Exception) {
                      uploadResponseListener.onFailure(e)
                  }

                  override fun onFileException(code: String) {
                      uploadResponseListener.onFileException(code)
                  }

                  override fun onProgress(progress: Float) {
                      uploadResponseListener.onProgress(progress)
                  }

              })
      }

      /**
       * Starts the first of two requests. The token request is stored in httpRequest, so cancel()
       * during this stage stops it. The file itself is not read here; it is only passed on to
       * uploadFileByParts once the token response arrives. Sample size and quality are not applied
       * to video.
       */
      fun uploadVideo(channelIdentify: String, file: UploadFileInfo, uploadResponseListener: UploadFileResponseListener) {
          val header = HashMap<String, String>()

          val param = HashMap<String, String>()
          param["file_type"] = "mp4"
          param["channel_identify"] = channelIdentify

          httpRequest = createHTTPRequest()

          httpRequest!!.post(uploadTokenApiForLiveChat(), header, param, object: HTTPResponseListener {

              // Token progress is reported as a fixed 10 whatever the real value is. This matches
              // the 10% base that onPartFinish adds for each part later.
              override fun onProgress(progress: Float) {
                  uploadResponseListener.onProgress(10f)
              }

              override fun onResponse(response: String) {
                  // Both upload_url and token must be present. If either is missing or JSON null,
                  // the listener gets onFailure and no file upload starts.
                  val generalResponse = GeneralResponse.generator(response)
                  if (generalResponse.isSuccess){
                      val json = JSONObject(generalResponse.data)

                      if (json.isNull("upload_url")) {
                          LogUtils.e(TAG, "upload_url is null")
                          uploadResponseListener.onFailure(Exception("upload_url is null"))

                          return
                      }

                      if (json.isNull("token")) {
                          LogUtils.e(TAG, "token is null")
                          uploadResponseListener.onFailure(Exception("token is null"))

                          return
                      }

                      val uploadUrl = json.getString("upload_url")
                      val uploadToken = json.getString("token")

                      uploadFileByParts(uploadUrl, uploadToken, file, uploadResponseListener)
                  }else{
                      LogUtils.e(TAG, "response error:${generalResponse.error.code} ${generalResponse.error.message}")
                      // Only the server's error code reaches the caller, as the exception message.
                      // The error text is kept in the log only.
                      uploadResponseListener.onFailure(Exception(generalResponse.error.code.toString()))
                  }
              }

              override fun onFailure(e: Exception) {
                  uploadResponseListener.onFailure(e)
              }
          })
      }

      /**
       * Can be called directly with a URL and token obtained elsewhere. Unlike transform, it wraps
       * the file without checking its path, so an empty path is still sent to HTTPRequest.
       */
      fun uploadFileByParts(uploadUrl: String, token: String, file: UploadFileInfo, uploadResponseListener: UploadFileResponseListener) {
          val header = HashMap<String, String>()

          val param = HashMap<String, String>()
          param["upload_token"] = token
          // The control name tells the upload endpoint which form field carries the file.
          param["ctrl_name"] = "upload_filename"

          val multipartFormDataFile  = TSHMultipartFormDataFile(file.fileBean,file.path,file.uri)

          // This request is also stored in the `httpRequest` field, replacing the token request
          // started by `uploadVideo`, so `cancel()` reaches this parts upload.
          val httpRequest = createHTTPRequest()
          this.httpRequest = httpRequest
          httpRequest.post(context, uploadUrl, header, param, multipartFormDataFile,  object: HTTPResponseForFilePartsUploadListener {

              // Byte-level progress is ignored here. Progress reaches the caller only when a whole
              // part finishes.
              override fun onProgress(progress: Float) {

              }

              override fun onResponse(response: String) {
                  LogUtils.d(TAG,"responseData:$response")
                  uploadResponseListener.onFinished(response)
              }

              override fun onFailure(e: Exception) {
                  uploadResponseListener.onFailure(e)
              }

              override fun onFileException(code: String) {
                  uploadResponseListener.onFileException(code)
              }

              // For 4 parts, part index 0 gives 10 + 0.25 × 90 = 32.5 and index 3 gives 10 + 90 =
              // 100. The last part therefore always reports 100. If total were 0 the division
              // would give a non-finite value.
              override fun onPartFinish(index: Int,total: Int) {
                  // the first 10% is taken by the token request, parts fill the remaining 90%
                  val currentScale = (10 + ((index + 1) / (total * 1.0) * 100 * 0.9)).toFloat()
                  uploadResponseListener.onProgress(currentScale)
              }


          })
      }


    /**
     * Adapts one upload entry to the MultipartFormDataFile interface that HTTPRequest reads. It
     * returns the stored path and URI as given, and uses fileBean.fileUploadId as the part name.
     */
    class TSHMultipartFormDataFile(val fileBean:FileBean, val path:String, val imageUri:String): MultipartFormDataFile {

        companion object{
            const val TAG = "TSHMultipartForm"
        }

       override fun getName(): String {
           return fileBean.fileUploadId
       }

       override fun getUri(): String {
           return imageUri
       }

       override fun getAbsolutePath(): String {
           return path
       }
    }


    /**
     * Receives results from every upload method in this service. Image uploads pass HTTPRequest's
     * progress through unchanged, while video uploads report 10 for the token stage and then
     * values scaled up to 100 as each part finishes. onFileException carries a code from
     * HTTPRequest, and onFailure carries either the request's exception or one built here for a
     * missing field or a server error code.
     */
    interface UploadFileResponseListener {

        /**
         * 上传完成
         *
         * @param result
         */
        fun onFinished(result: String)

        /**
         * 上传失败
         *
         * @param e
         */
        fun onFailure(e: Exception)

        /**
         * 文件异常
         *
         * @param code
         */
        fun onFileException(code: String)

        /**
         * 上传进度
         *
         * @param progress
         */
        fun onProgress(progress: Float)
    }


}
