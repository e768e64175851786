/*
 * Connects a WebView page to native features: page script calls the @JavascriptInterface methods,
 * and native events go back by loading "javascript:" URLs that call page objects such as
 * UploadImg, UploadMedia, Repayment and Keyboard. For picking, the page's limit, item id and
 * configuration are stored in fields, the read-storage permission is requested when needed, and
 * ImagePickerView opens after a short delay. Its result comes back through onActivityResult, which
 * builds parallel FileBean and listener lists and hands them to UploadFileManager; the listeners
 * report progress and results to the page on the UI thread. Payment outcomes arrive through the
 * query and transaction callbacks and are turned into Repayment calls with the companion status
 * codes. The host activity has to forward onActivityResult and onRequestPermissionsResult for
 * either flow to finish.
 */
package com.garbelix.operations.base

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import com.garbelix.operations.sdk.R
import com.garbelix.operations.service.upload.UploadFileManager
import com.garbelix.operations.service.upload.UploadStateTaskListener
import com.garbelix.operations.service.upload.UploadTask
import com.garbelix.operations.service.upload.bean.FileBean
import com.garbelix.operations.utils.Constant
import com.garbelix.operations.utils.EmailUtils
import com.garbelix.operations.utils.LogUtils
import com.garbelix.operations.utils.ShareUtils
import com.garbelix.operations.utils.WebViewUtils
import com.garbelix.operations.utils.easypermission.EasyPermission
import com.garbelix.operations.utils.easypermission.EasyPermissionResult
import com.garbelix.operations.utils.getAppName
import com.garbelix.operations.utils.gotoAppPermissionSettingPage
import com.garbelix.operations.utils.PermissionsChecker.lacksPermissions
import com.garbelix.photoselector.model.PhotoModel
import com.garbelix.operations.migrate.error.GPCException
import com.garbelix.wrapper.sdk.payment.bean.GPCProduct
import com.garbelix.wrapper.sdk.payment.bean.GPCRepaymentItem
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * The request fields below are shared by the script entry points, the permission-grant callback
 * and the delayed picker launch, so a new page request overwrites what a pending grant will use.
 */
class JavaScriptHandlerImpl(val activity: Activity, webView: WebView, operationListener: IJavaScriptOperationListener) : IJavaScriptHandler {

    /**
     * Selection limit put in the picker bundle; it starts at 9, and a page value of 0 also resets
     * it to 9.
     */
    private var currentLimitCount: Int = 9
    /**
     * Item id of the last picker request; it travels through the picker bundle and comes back in
     * the result extras to tag the uploads.
     */
    private var currentItemId: String = ""
    /**
     * Configuration of the last media picker request, or null when the page last asked for the
     * image picker. A grant after the permission request opens the picker that was asked for.
     */
    private var currentMediaConfiguration: String? = null
    private var lastShouldShowRequestPermissionRationale = true

    /**
     * A single instance that requestPermissions reconfigures (context, request code, permission,
     * result callback) on every call.
     */
    private var easyPermission =
        EasyPermission()
    /**
     * Set by the page through setChannelIdentify, where null is stored as empty, and copied into
     * every FileBean built after that.
     */
    var channelIdentify: String = ""
        private set
    val webView: WebView = webView
    val operationListener: IJavaScriptOperationListener = operationListener


    /**
     * Must be called by the host activity so easyPermission can see the grant and run its result
     * callback.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        easyPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, activity)
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    fun requestPermissionsOrTip() {
        // When no rationale is to be shown, the request dialog appears; when a rationale is
        // expected, the dialog pointing to system settings appears instead.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            showRequestPermissionsTipDialog()
        } else {
            showGotoPermissionsSettingsTipDialog()
        }
    }

    fun requestPermissions() {
        // Runtime permission requests exist only from API 23, so below that this returns without
        // asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }
        LogUtils.i(TAG, "requestPermissions:" + ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE))

        easyPermission.setContext(activity)
        easyPermission.setRequestCode(Constant.PhotoUpload.REQUEST_CODE_ASK_PERMISSIONS)
        easyPermission.setPerms(Manifest.permission.READ_EXTERNAL_STORAGE)

        // Once access is granted, the image picker opens with TYPE "0", or the media picker with the
        // page's configuration when openMediaPicker landed here for lack of permission.
        easyPermission.setResult(object : EasyPermissionResult() {
            override fun onDismissAsk(requestCode: Int, permissions: MutableList<String>?): Boolean {
                LogUtils.d(TAG, "onPermissionsDismissAsk")
                return true
            }

            override fun onPermissionsAccess(requestCode: Int) {
                super.onPermissionsAccess(requestCode)
                // Reading the mutable field once lets the null check and the call use the same
                // value.
                val configuration = currentMediaConfiguration
                if (configuration == null) openImagePicker() else openMediaPicker(currentLimitCount, currentItemId, configuration)
                LogUtils.i(TAG, "onPermissionsAccess")
            }

            override fun onPermissionsDismiss(requestCode: Int, permissions: MutableList<String>?) {
                super.onPermissionsDismiss(requestCode, permissions)
                LogUtils.d(TAG, "onPermissionsDismiss")
            }

        })
        easyPermission.requestPermission()
    }

    /**
     * Hides the soft keyboard only when the input method is active and the focused view has a
     * window token; focus and token are read again, and the method returns quietly if either has
     * gone.
     */
    private fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive) {
            var f: View? = activity.currentFocus
            var windowToken: IBinder? = f?.windowToken
            if (windowToken != null) {
                f = activity.currentFocus
                if (f == null) {
                    return
                }

                windowToken = f.windowToken
                if (windowToken == null) {
                    return
                }
                imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }

    /**
     * TYPE "0" marks the result for the UploadImg path in onActivityResult; the files still
     * uploading are passed as select_paths.
     */
    private fun openImagePicker() {
        hideKeyboard(activity)
        activity.runOnUiThread {
            // Created inside runOnUiThread, this Handler runs on the main looper, and the picker
            // opens 600 ms after the keyboard was asked to hide.
            Handler().postDelayed({

                val bundle = Bundle()
                bundle.putInt("limit_select_count", currentLimitCount)
                bundle.putString("item_id", currentItemId)
                bundle.putString("TYPE", "0")
                bundle.putStringArrayList("select_paths", UploadFileManager.sharedInstance().getUploadingFiles())
                ImagePickerView.show(activity, bundle)
            }, 600L)
        }
    }

    /**
     * TYPE is "2" for images only and "1" otherwise; onActivityResult sends every TYPE other than
     * "0" through uploadMedia.
     */
    private fun openImageOrVideoPicker(imageOnly: Boolean) {
        hideKeyboard(activity)
        activity.runOnUiThread {
            Handler().postDelayed({

                val bundle = Bundle()
                bundle.putInt("limit_select_count", currentLimitCount)
                bundle.putString("item_id", currentItemId)
                if (imageOnly) {
                    bundle.putString("TYPE", "2")
                } else {
                    bundle.putString("TYPE", "1")
                }
                bundle.putStringArrayList("select_paths", UploadFileManager.sharedInstance().getUploadingFiles())
                ImagePickerView.show(activity, bundle)
            }, 600L)
        }
    }

    /**
     * Success needs a non-null ex whose isNone() is true, so a null ex reports
     * QUERY_PRODUCTS_FAILED with an empty array; hasProcessingOrder then overrides either result
     * with HAS_PROCESSING_ORDER while the array is still sent.
     */
    fun onQueried(ex: GPCException?, hasProcessingOrder: Boolean, products: List<GPCProduct>?) {
        var result = QUERY_PRODUCTS_FAILED
        val resultArray = JSONArray()
        if (ex != null && ex.isNone()) {
            result = QUERY_PRODUCTS_SUCCESS
            if (products != null) {
                products.forEach { product ->
                    val productJson = JSONObject()
                    // The price field carries priceAmountMicros as given, and currencySymbol is
                    // always empty.
                    productJson.put("id", product.id)
                    productJson.put("currencyCode", product.currencyCode)
                    productJson.put("price", product.priceAmountMicros)
                    productJson.put("currencySymbol", "")

                    resultArray.put(productJson)
                }
            }
        }
        if (hasProcessingOrder) {
            result = HAS_PROCESSING_ORDER
        }

        runOnUiThread {
            LogUtils.i(TAG, "productArray:" + resultArray)
            // The array reaches the page as quoted JSON text, for example
            // payItemsLoadCallback('100101', "[{\"id\":\"p1\",...}]").
            webView?.loadUrl("javascript:Repayment.payItemsLoadCallback('" + result + "', " + jsString(resultArray) + ")")
        }
    }

    /**
     * Neither ex nor item is read; the page only learns that the purchase succeeded.
     */
    fun onTransactionPurchaseFinished(ex: GPCException?, item: GPCRepaymentItem?) {
        LogUtils.i(TAG, "onTransactionPurchaseFinished")
        runOnUiThread { webView?.loadUrl("javascript:Repayment.paySuccessCallback()") }
    }

    fun onTransactionPurchaseFailed(ex: GPCException?, item: GPCRepaymentItem?) {

        var result = TRANSACTION_PURCHASE_FAILED
        LogUtils.i(TAG, "onTransactionPurchaseFailed(raw code):" + ex?.code)

        // ex must be non-null; with null a NullPointerException is thrown before any page call. An
        // occurred error with code "120704" maps to 100204, and any other error keeps 100202.
        if (ex == null) {
            throw NullPointerException()
        }
        if (ex.isOccurred() && TextUtils.equals(ex.code, "120704")) {
            result = TRANSACTION_PURCHASE_CANCEL
        }
        LogUtils.d(TAG, "onTransactionPurchaseFailed:$result")

        runOnUiThread {
            LogUtils.i(TAG, "onTransactionPurchaseFailed:$result")
            webView?.loadUrl("javascript:Repayment.payFailedCallback('" + result + "', 'Transaction Purchase Failed')")
        }
    }

    /**
     * These two states produce no page callback.
     */
    fun onTransactionPurchasePurchased(ex: GPCException?, item: GPCRepaymentItem?) {
    }

    fun onTransactionPurchasePurchasing(ex: GPCException?, item: GPCRepaymentItem?) {
    }

    fun onRepaymentFailed(ex: GPCException?, item: GPCRepaymentItem?) {
        LogUtils.i(TAG, "onRepaymentFailed:" + REPAYMENT_FAILED)
        runOnUiThread { webView?.loadUrl("javascript:Repayment.payFailedCallback('" + REPAYMENT_FAILED + "', 'Repayment Failed')") }
    }

    fun onGatewayFailed(ex: GPCException?, item: GPCRepaymentItem?) {
        LogUtils.i(TAG, "onGatewayFailed:" + GATEWAY_FAILED)
        runOnUiThread { webView?.loadUrl("javascript:Repayment.payFailedCallback('" + GATEWAY_FAILED + "', 'GatewayFailed')") }
    }

    /**
     * Unlike the payment callbacks, this calls the WebView directly, so the caller has to be on
     * the main thread; the same holds for scrollToTop, goBack and clearChatList.
     */
    fun onClose() {
        webView?.loadUrl("javascript:onClose()")
    }


    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful return from the picker is handled; other request codes and a cancelled
        // picker are ignored.
        if (requestCode == ImagePickerView.OPEN_PHOTO_SELECTOR_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data == null || data.extras == null) {
                return
            }
            // The extras must hold a non-empty photo list and a non-empty item id, or nothing is
            // sent or uploaded.
            val photos = data.extras!!.getSerializable("photos") as List<PhotoModel>?
            val itemId = data.extras!!.getString("item_id")
            if (photos == null || photos.isEmpty() || itemId == null || TextUtils.isEmpty(itemId)) {
                return
            }

            val type = data.extras!!.getString("TYPE")
            val fileBeans: java.util.ArrayList<FileBean>
            val taskListeners: java.util.ArrayList<UploadStateTaskListener>
            var javascriptStr: String = ""
            // With TYPE "0" the photos go through uploadImage and UploadImg.prepare; "1", "2" or a
            // missing TYPE go through uploadMedia and UploadMedia.prepare.
            if ("0" == type) {
                val pair = uploadImage(itemId, photos)
                fileBeans = pair.first
                taskListeners = pair.second
                javascriptStr = "javascript:UploadImg.prepare(" + jsString(prepardUpload(fileBeans)) + ")"
            }else{
                val pair = uploadMedia(itemId, photos)
                fileBeans = pair.first
                taskListeners = pair.second
                javascriptStr = "javascript:UploadMedia.prepare(" + jsString(prepardUpload(fileBeans)) + ")"
            }

            // Only the "LiveChat" module receives the prepare call with the joined upload ids, but
            // the upload below starts for every module.
            if ("LiveChat" == operationListener.getModuleName()) {
                LogUtils.i(TAG, " prepardUpload javascriptStr('" + javascriptStr + "')")
                webView?.loadUrl(javascriptStr)
            }

            // Starts after checkLimitNum and prepare, so the page already knows the ids when the
            // listeners begin reporting.
            UploadFileManager.sharedInstance().upload(activity, fileBeans, taskListeners)
        }
    }

    /**
     * Joins the upload ids of the given files with commas.
     */
    fun prepardUpload(fileBeans: java.util.ArrayList<FileBean>): String? {
        // Stays null for an empty list, which jsString then sends as the quoted text "null"; ids
        // a, b and c give "a,b,c".
        var result: String? = null
        fileBeans.forEach {
            result = if (result != null) {
                result!! + "," + it.fileUploadId
            } else {
                it.fileUploadId
            }
        }

        return result
    }

    fun uploadImage(itemId: String, photos: List<PhotoModel>): Pair<ArrayList<FileBean>, ArrayList<UploadStateTaskListener>> {
        // Runs on the main thread from onActivityResult. checkLimitNum gets the full photo count,
        // including photos skipped below for an empty path.
        LogUtils.d(TAG, "uploadImage count:" + photos.size)
        webView?.loadUrl("javascript:UploadImg.checkLimitNum(" + jsString(itemId) + ", " + photos.size + ")")
        // 1、转换文件数据，组成FileBean
        // 2、转换taskListener,来接收上传结果，设置给上传任务
        val fileBeans = arrayListOf<FileBean>()
        val taskListeners = arrayListOf<UploadStateTaskListener>()
        photos.forEach {
            // A skipped photo gets neither a bean nor a listener, so both lists stay the same
            // length and in the same order.
            if(TextUtils.isEmpty(it.originalPath)){
                return@forEach
            }
            //fileBeans
            val fileBean = FileBean(operationListener.getModuleName(), itemId,
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, it.id).toString(),
                it.id, it.originalPath, 2, 90, 5 * 1024, channelIdentify,it.getType())
            // Every bean here uses the Images collection URI built from the photo id, together
            // with the item id, original path and the current channelIdentify.
            fileBeans.add(fileBean)

            //taskListeners
            val taskListener = object : UploadStateTaskListener {
                override fun onStart(uploadTask: UploadTask, progress: Float) {
                    runOnUiThread {
                        LogUtils.d(TAG, "onStart uploadTask.currentItemId:" + uploadTask.itemId())
                        LogUtils.d(TAG, "onStart uploadTask.tid:" + uploadTask.id())
                        LogUtils.d(TAG, "onStart uploadTask.progress:" + uploadTask.progress())
                        webView?.loadUrl("javascript:UploadImg.showLoading(" + jsString(uploadTask.itemId()) + ", " + jsString(uploadTask.id()) + ", '0')")
                    }
                }

                override fun onProgress(uploadTask: UploadTask, progress: Float) {
                    // Reads uploadTask.progress() rather than the progress argument and caps it,
                    // so 97.5 is shown as 90 while 40 stays 40.
                    val progressMax: Float = if (uploadTask.progress() > 90) 90f else uploadTask.progress()
                    runOnUiThread {
                        LogUtils.d(TAG, "onProgress uploadTask.currentItemId:" + uploadTask.itemId())
                        LogUtils.d(TAG, "onProgress uploadTask.tid:" + uploadTask.id())
                        LogUtils.d(TAG, "onProgress uploadTask.progress:" + progressMax)
                        webView?.loadUrl("javascript:UploadImg.showLoading(" + jsString(uploadTask.itemId()) + ", " + jsString(uploadTask.id()) + ", '" + progressMax + "')")
                    }
                }

                override fun onFailure(uploadTask: UploadTask, e: Exception) {
                    runOnUiThread {
                        // A failure sends a fixed result with code 0, empty url and empty item_id
                        // for this task id.
                        webView?.loadUrl("javascript:UploadImg.showResult({\"code\":0,\"msg\":\"\",\"data\":{\"url\":\"\",\"aid\":0,\"item_id\":\"\"}}, " + jsString(uploadTask.id()) + ")")
                        LogUtils.i(TAG, "onFailure task.id=" + uploadTask.id() + "," + e.message)
                    }
                }

                override fun onFinished(uploadTask: UploadTask, result: String) {
                    runOnUiThread {
                        // jsJson passes an object or array result as a literal and wraps any other
                        // text as a string, so the page gets an object whenever the server text
                        // parses.
                        webView?.loadUrl("javascript:UploadImg.showResult(" + jsJson(uploadTask.result()) + ", " + jsString(uploadTask.id()) + ")")
                        LogUtils.i(TAG, "onFinished taskState.result:" + uploadTask.result())
                        LogUtils.d(TAG, "onFinished taskState.currentItemId:" + uploadTask.id())
                    }
                }

                override fun onFileException(uploadTask: UploadTask, code: String) {
                    runOnUiThread {
                        // The code is put into the JSON without quotes, and the message comes from
                        // Constant.Error.getKey(code); the url and item_id fields stay empty.
                        val resultStr = "{\"code\":" + code + ",\"msg\":\"" + Constant.Error.getKey(code) + "\",\"data\":{\"url\":\"\",\"aid\":0,\"item_id\":\"\"}}"
                        webView?.loadUrl("javascript:UploadImg.showResult(" + resultStr + ", " + jsString(uploadTask.id()) + ")")
                    }
                }

            }
            taskListeners.add(taskListener)
        }

        return Pair(fileBeans, taskListeners)
    }

    /**
     * Works like uploadImage, but calls UploadMedia and picks the content collection per photo
     * type.
     */
    fun uploadMedia(itemId: String, photos: List<PhotoModel>): Pair<ArrayList<FileBean>, ArrayList<UploadStateTaskListener>> {
        LogUtils.d(TAG, "uploadMedia count:" + photos.size)
        webView?.loadUrl("javascript:UploadMedia.checkLimitNum(" + jsString(itemId) + ", " + photos.size + ")")
        // 1、转换文件数据，组成FileBean
        // 2、转换taskListener,来接收上传结果，设置给上传任务
        val fileBeans = arrayListOf<FileBean>()
        val taskListeners = arrayListOf<UploadStateTaskListener>()
        photos.forEach {
            if(TextUtils.isEmpty(it.originalPath)){
                return@forEach
            }
            var contentUri: Uri
            // A type of "image" uses the Images collection; any other value, such as "video", uses
            // the Video collection with the same id.
            if("image" == it.type){
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            }else{
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            }
            //fileBeans
            val fileBean = FileBean(operationListener.getModuleName(), itemId,
                ContentUris.withAppendedId(contentUri, it.id).toString(),
                it.id, it.originalPath, 2, 90, 5 * 1024, channelIdentify,it.getType())
            fileBeans.add(fileBean)

            //taskListeners
            val taskListener = object : UploadStateTaskListener {
                override fun onStart(uploadTask: UploadTask, progress: Float) {
                    runOnUiThread {
                        LogUtils.d(TAG, "onStart uploadTask.currentItemId:" + uploadTask.itemId())
                        LogUtils.d(TAG, "onStart uploadTask.tid:" + uploadTask.id())
                        LogUtils.d(TAG, "onStart uploadTask.progress:" + uploadTask.progress())
                        webView?.loadUrl("javascript:UploadMedia.showLoading(" + jsString(uploadTask.itemId()) + ", " + jsString(uploadTask.id()) + ", '0')")
                    }
                }

                override fun onProgress(uploadTask: UploadTask, progress: Float) {
                    // Same cap as the image path: a progress of 95 is shown as 90.
                    val progressMax: Float = if (uploadTask.progress() > 90) 90f else uploadTask.progress()
                    runOnUiThread {
                        LogUtils.d(TAG, "onProgress uploadTask.currentItemId:" + uploadTask.itemId())
                        LogUtils.d(TAG, "onProgress uploadTask.tid:" + uploadTask.id())
                        LogUtils.d(TAG, "onProgress uploadTask.progress:" + progressMax)
                        webView?.loadUrl("javascript:UploadMedia.showLoading(" + jsString(uploadTask.itemId()) + ", " + jsString(uploadTask.id()) + ", '" + progressMax + "')")
                    }
                }

                override fun onFailure(uploadTask: UploadTask, e: Exception) {
                    runOnUiThread {
                        webView?.loadUrl("javascript:UploadMedia.showResult({\"code\":0,\"msg\":\"\",\"data\":{\"url\":\"\",\"aid\":0,\"item_id\":\"\"}}, " + jsString(uploadTask.id()) + ")")
                        LogUtils.i(TAG, "onFailure task.id=" + uploadTask.id() + "," + e.message)
                    }
                }

                override fun onFinished(uploadTask: UploadTask, result: String) {
                    runOnUiThread {
                        webView?.loadUrl("javascript:UploadMedia.showResult(" + jsJson(uploadTask.result()) + ", " + jsString(uploadTask.id()) + ")")
                        LogUtils.i(TAG, "onFinished taskState.result:" + uploadTask.result())
                        LogUtils.i(TAG, "onFinished taskState.currentItemId:" + uploadTask.id())
                    }
                }

                override fun onFileException(uploadTask: UploadTask, code: String) {
                    runOnUiThread {
                        val resultStr = "{\"code\":" + code + ",\"msg\":\"" + Constant.Error.getKey(code) + "\",\"data\":{\"url\":\"\",\"aid\":0,\"item_id\":\"\"}}"
                        webView?.loadUrl("javascript:UploadMedia.showResult(" + resultStr + ", " + jsString(uploadTask.id()) + ")")
                    }
                }

            }
            taskListeners.add(taskListener)
        }

        return Pair(fileBeans, taskListeners)
    }

    fun showGotoPermissionsSettingsTipDialog() {
        val dialog = AlertDialog.Builder(activity)

        var title = activity.getString(R.string.ops_a_request_permissions_tip_dialog_title)
        // Title and message are format strings filled with the app name; the positive button opens
        // the app's permission settings page.
        title = String.format(title, getAppName(activity))
        dialog.setTitle(title)
        var message = activity.getString(R.string.ops_a_request_permissions_tip_dialog_message)
        message = String.format(message, getAppName(activity))
        dialog.setMessage(message)
        dialog.setNegativeButton(
            R.string.ops_a_request_permissions_tip_dialog_know
        ) { dialogInterface, _ -> dialogInterface?.dismiss() }
        dialog.setPositiveButton(
            R.string.ops_a_request_permissions_tip_dialog_go_setting
        ) { _, _ -> gotoAppPermissionSettingPage(activity) }
        dialog.create().show()
    }

    fun showRequestPermissionsTipDialog() {
        val dialog = AlertDialog.Builder(activity)

        var title = activity.getString(R.string.ops_a_request_permissions_dialog_title)
        title = String.format(title, getAppName(activity))
        dialog.setTitle(title)
        dialog.setMessage(R.string.ops_a_request_permissions_dialog_message)
        dialog.setNegativeButton(
            R.string.ops_a_request_permissions_dialog_cancel
        ) { dialogInterface, _ -> dialogInterface?.dismiss() }
        // This request goes straight through the activity with the companion code 10002, so its
        // result arrives only through what the activity forwards to onRequestPermissionsResult.
        dialog.setPositiveButton(
            R.string.ops_a_request_permissions_dialog_ok
        ) { _, _ ->
            activity.requestPermissions(
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
            REQUEST_CODE_ASK_PERMISSIONS)
        }
        dialog.create().show()
    }

    private fun hasAllPermissionsGranted(grantResults: IntArray): Boolean {
        for (grantResult in grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false
            }
        }
        return true
    }

    private fun runOnUiThread(action: (()-> Unit)?){
       // Needed because bridge methods and upload callbacks can run off the main thread while
       // WebView calls must run on it.
       activity.runOnUiThread(action)
    }

    private fun jsString(value: Any?): String {
        // Quotes the toString() text as a JSON string, escaping quotes and backslashes; null
        // becomes the string "null", and a"b becomes "a\"b".
        return JSONObject.quote(value.toString())
    }

    private fun jsJson(value: Any?): String {
        val text = value?.toString()
        return try {
            // Text that parses as an object or array is re-serialised; a number, a bare word or
            // unparsable text is returned quoted, so "ok" becomes "\"ok\"".
            val parsed = JSONTokener(text).nextValue()
            if (parsed is JSONObject || parsed is JSONArray) parsed.toString() else JSONObject.quote(text)
        } catch (e: Exception) {
            JSONObject.quote(text)
        }
    }

    @JavascriptInterface
    fun openImagePicker(maximumOfImage: Int, itemId: String) {
        LogUtils.d(TAG, "openImagePicker")
        LogUtils.d(TAG, "maximumOfImage:$maximumOfImage")
        LogUtils.d(TAG, "currentItemId:$itemId")
        currentLimitCount = maximumOfImage
        if (maximumOfImage == 0) {
            currentLimitCount = 9
        }
        currentItemId = itemId
        // Clearing the configuration makes a later grant open the plain image picker rather than
        // the media picker.
        currentMediaConfiguration = null
        // The picker is opened only from the grant callback set up there, including when
        // permission is already held.
        requestPermissions()
    }


    @JavascriptInterface
    fun closeView() {
        LogUtils.i(TAG, "closeView")
        operationListener.onCloseView()
    }

    @JavascriptInterface
    fun setTitle(title: String?) {
        LogUtils.d(TAG, "setTitle(Javascript) Title:$title")
        operationListener.onSetTitle(title)
    }

    @JavascriptInterface
    fun openImageViewer(itemId: String, taskId: String, url: String) {
        val fileOriginalPaths = java.util.ArrayList<String>()
        val ids = java.util.ArrayList<Long>()
        val originalPath = UploadFileManager.sharedInstance().getUploadingFile(taskId)
        val id = UploadFileManager.sharedInstance().getUploadingFileId(taskId)
        if (!TextUtils.isEmpty(originalPath)) {
            fileOriginalPaths.add(originalPath)
            ids.add(id)
            ImageViewer.show(activity, fileOriginalPaths, ids)
        }
    }

    @JavascriptInterface
    fun deleteImage(itemId: String, taskId: String) {
        LogUtils.i(TAG, "deleteImage")
        // Cancels the upload task with this id; itemId is not used.
        UploadFileManager.sharedInstance().cancel(taskId)
    }

    @JavascriptInterface
    fun openNativeWeb(url: String?) {
        LogUtils.i(TAG, "web(Javascript) url:$url")
        WebViewUtils.showURL(activity, url)
    }

    @JavascriptInterface
    fun share(title: String?, content: String?, imageURL: String?, extra: String?) {
        LogUtils.i(TAG, "share(Javascript) title:$title, content:$content, imageURL:$imageURL, extra:$extra")
        ShareUtils.share(activity, title, content, imageURL)
    }

    @JavascriptInterface
    fun sendMail(title: String?, to: String?, content: String?, extra: String?) {
        LogUtils.i(TAG, "sendMail(Javascript) title:$title, content:$content, to:$to, extra:$extra")
        EmailUtils.sendEmailWithAllApps(activity, title, to, content)
    }

    @JavascriptInterface
    fun setNavBarCloseButton(isHidden: Boolean) {
        LogUtils.i(TAG, "setNavBarCloseButton:$isHidden")
        operationListener.setNavBarCloseButton(isHidden)
    }

    @JavascriptInterface
    fun setNavBarBackGround(color: String?) {
        LogUtils.i(TAG, "setNavBarBackGround:$color")
        // Bridge calls arrive off the main thread, so the colour change is posted to the UI
        // thread.
        runOnUiThread { operationListener.onSetNavBarBackGround(color) }
    }

    @JavascriptInterface
    fun loadPayItems() {
        // Products arrive later through onQueried, which answers with
        // Repayment.payItemsLoadCallback.
        operationListener.onQueryProducts(webView)
    }

    @JavascriptInterface
    fun buyItem(productId: String, num: String) {
        operationListener.onRepay(productId, num, webView)
    }

    @JavascriptInterface
    fun openMediaPicker(maximumOfImage: Int, itemId: String, configuration: String) {
        LogUtils.i(TAG, "openMediaPicker")
        LogUtils.d(TAG, "maximumOfImage:$maximumOfImage")
        LogUtils.d(TAG, "itemId:$itemId")
        LogUtils.d(TAG, "configuration:$configuration")

        currentLimitCount = maximumOfImage
        if (maximumOfImage == 0) {
            currentLimitCount = 9
        }
        currentItemId = itemId
        currentMediaConfiguration = configuration
        // Without read permission, this goes through the permission flow, which comes back here
        // once access is granted.
        if (lacksPermissions(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestPermissions()
        } else {
            // 已经有权限处理
            var allowPickingVideo = true
            // A missing or null allowPickingVideo, or a configuration that fails to parse, leaves
            // videos allowed; {"allowPickingVideo":false} opens the picker with TYPE "2".
            try {
                val configJson = JSONObject(configuration)
                if (!configJson.isNull("allowPickingVideo")) {
                    allowPickingVideo = configJson.getBoolean("allowPickingVideo")
                }
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
            }

            // Negated because the helper takes imageOnly: videos allowed gives TYPE "1".
            openImageOrVideoPicker(!allowPickingVideo)
        }
    }

    @JavascriptInterface
    fun turnTo(type: String) {
        // A call with only a type uses Constant.MODE_CLOSE as its mode.
        turnTo(type, Constant.MODE_CLOSE)
    }

    @JavascriptInterface
    fun turnTo(type: String, mode: Int) {
        LogUtils.i(TAG, "turnTo:$type, mode:$mode")
        operationListener.onTurnTo(type, mode)
    }

    @JavascriptInterface
    fun setChannelIdentify(id: String?) {
        LogUtils.i(TAG, "setChannelIdentify(Javascript) id:$id")
        channelIdentify = id ?: ""
    }

    fun scrollToTop() {
        webView?.loadUrl("javascript:WebView.scrollToTop()")
    }

    fun goBack() {
        webView?.loadUrl("javascript:localHistory.goBack()")
    }

    fun clearChatList() {
        webView?.loadUrl("javascript:chatList.clear()")
    }

    fun onKeyboardVisible(visible: Boolean, height: Int) {
        LogUtils.d(TAG, "onKeyboardVisible:$visible, $height")
        // The height goes to the page as a quoted string, for example
        // Keyboard.displayHeight('540'); visible is only logged.
        runOnUiThread { webView?.loadUrl("javascript:Keyboard.displayHeight('$height')") }
    }

    /**
     * Returns the fixed name "gpc"; handler and stub do nothing.
     */
    override fun methodName(): String {
        return "gpc"
    }

    override fun handler() {

    }

    override fun stub() {
    }

    companion object {
        @JvmField
        var TAG = "JavaScriptHandlerImpl"
        @JvmField
        var REQUEST_CODE_ASK_PERMISSIONS = 10002

        /**
         * Status codes sent as the first argument of Repayment callbacks: 1002xx for purchase and
         * repayment failures, 1001xx for product query outcomes.
         */
        @JvmField
        var REPAYMENT_FAILED: Int = 100201
        @JvmField
        var TRANSACTION_PURCHASE_FAILED: Int = 100202
        @JvmField
        var GATEWAY_FAILED: Int = 100203
        @JvmField
        var TRANSACTION_PURCHASE_CANCEL: Int = 100204
        @JvmField
        var QUERY_PRODUCTS_SUCCESS: Int = 100101
        @JvmField
        var QUERY_PRODUCTS_FAILED: Int = 100102
        @JvmField
        var HAS_PROCESSING_ORDER: Int = 100103
    }
}
