/*
 * Connects a WebView page to native photo picking, uploads, navigation styling and payments.
 * Methods marked @JavascriptInterface are called by page script, and the other public methods are
 * called with activity results or payment events. Every reply reaches the page by loading a
 * "javascript:" URL. Picking an image follows a fixed order: the script call stores a limit and an
 * item id, a permission dialog may follow, and the answer comes back through
 * onRequestPermissionsResult. The picker then opens, and onActivityResult queues uploads whose
 * listeners stream progress and results back to the page on the UI thread.
 */
package com.syvitia.tsh.ui

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import app.photo.bridge.JsHandler
import app.photo.bridge.PhotoPreview
import app.photo.bridge.PhotoSelector
import app.photo.bridge.WebViewCallback
import app.photo.upload.UploadListener
import app.photo.upload.UploadManager
import app.photo.upload.UploadTask
import app.util.common.PermissionUtils
import app.util.common.VersionInfo
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.payment.bean.IGGProduct
import com.syvitia.sdk.payment.bean.IGGRepaymentItem
import com.syvitia.tsh.R
import com.garbelix.photoselector.model.PhotoModel
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Holds the activity used for dialogs, permission requests and string lookups, the WebView that
 * receives every callback, and the WebViewCallback that gets title, colour and payment requests.
 */
class TSHybridJavaScriptHandler(val activity: Activity, val webView: WebView, val operationListener: WebViewCallback) : JsHandler {

    companion object {
        /**
         * Used when asking for storage permission and checked in onRequestPermissionsResult; a
         * result under any other code never opens the picker.
         */
        var REQUEST_CODE_ASK_PERMISSIONS = 10002
        var TAG = "UploadImageHandler"

        /**
         * These codes are sent to Repayment.payFailedCallback as quoted strings, for example
         * '100203' for a gateway failure.
         */
        var REPAYMENT_FAILED = 100201
        var TRANSACTION_PURCHASE_FAILED = 100202
        var GATEWAY_FAILED = 100203
        var TRANSACTION_PURCHASE_CANCEL = 100204

        /**
         * Sent as the first argument of Repayment.payItemsLoadCallback; HAS_PROCESSING_ORDER
         * replaces either of the other two when an order is pending.
         */
        var QUERY_PRODUCTS_SUCCESS = 100101
        var QUERY_PRODUCTS_FAILED = 100102
        var HAS_PROCESSING_ORDER = 100103
    }

    /**
     * Written by the script call and read only when the delayed picker launch builds its Bundle,
     * so a second script call before that launch overwrites both.
     */
    private var currentLimitCount = 9
    private var currentItemId = ""

    override fun handler() {
    }

    override fun methodName(): String {
        return "igg"
    }

    override fun stub() {
    }

    /**
     * Captured just before the request dialog; it starts true, so the settings dialog cannot
     * appear in onRequestPermissionsResult until requestPermissions has run.
     */
    private var lastShouldShowRequestPermissionRationale = true

    /**
     * Returns false at the first denied entry; an empty array has no denied entry and so counts as
     * all granted.
     */
    private fun hasAllPermissionsGranted(grantResults: IntArray): Boolean {
        for (grantResult in grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false
            }
        }
        return true
    }

    /**
     * Turns an upload result into a JavaScript argument: text that parses to a JSON object or
     * array is re-serialized and passed as a literal, while anything else is passed as a quoted
     * string. For example, {"code":1} arrives as an object, while ok or 123 arrive as the strings
     * "ok" and "123".
     */
    private fun jsonLiteral(value: String?): String {
        if (value != null) {
            try {
                val parsed = JSONTokener(value).nextValue()
                if (parsed is JSONObject || parsed is JSONArray) {
                    return parsed.toString()
                }
            } catch (e: Exception) {
            }
        }
        return JSONObject.quote(value)
    }

    /**
     * Nothing happens when the input method is inactive or no focused view has a window token.
     */
    private fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive) {
            val focus = activity.currentFocus
            if (focus?.windowToken != null) {
                imm.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }

    /**
     * Shared by the granted-permission path and the already-held path; the picker starts 600 ms
     * after the keyboard hide request, from a Handler created on the UI thread.
     */
    private fun openImagePicker() {
        hideKeyboard(activity)
        activity.runOnUiThread {
            Handler().postDelayed({
                val bundle = Bundle()
                bundle.putInt("limit_select_count", currentLimitCount)
                bundle.putString("item_id", currentItemId)
                // The current upload task paths are passed as "select_paths", so the picker can show
                // what is already queued.
                bundle.putStringArrayList("select_paths", UploadManager.getInstance().getTaskPaths())
                PhotoSelector.start(activity, bundle)
            }, 600)
        }
    }

    /**
     * Opens the picker only for this request code with no denied result; any other outcome just
     * logs, and may show the settings dialog.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS && hasAllPermissionsGranted(grantResults)) {
            openImagePicker()
        } else {
            Log.i(TAG, "not hasAllPermissionsGranted:" + ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0]))
            // The settings dialog appears only when the rationale flag was false both before the
            // request and after this denial; a true flag at either point skips it.
            if (!lastShouldShowRequestPermissionRationale && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showGotoPermissionsSettingsTipDialog()
            }
        }
    }

    /**
     * Runs on the WebView's script thread, so the permission dialog is moved to the UI thread. A
     * limit of 0 becomes 9, while 3 stays 3 and other values pass through unchanged.
     */
    @JavascriptInterface
    fun openImagePicker(maximumOfImage: Int, itemId: String) {
        Log.i(TAG, "maximumOfImage:" + maximumOfImage)
        Log.i(TAG, "currentItemId:" + itemId)
        this.currentLimitCount = maximumOfImage
        if (this.currentLimitCount == 0) {
            this.currentLimitCount = 9
        }
        currentItemId = itemId
        if (PermissionUtils.isAnyPermissionDenied(activity, *arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            runOnUiThread { requestPermissions() }
            return
        }
        openImagePicker()
    }

    fun clearChatList() {
        webView?.loadUrl("javascript:chatList.clear()")
    }

    /**
     * Looks up the local file stored for taskId and previews that single file.
     */
    @JavascriptInterface
    fun openImageViewer(itemId: String, taskId: String, url: String) {

        var paths = ArrayList<String>()

        // Only a task with a stored path can be previewed. An empty or missing path does
        // nothing.
        var filePath = UploadManager.getInstance().getTaskPath(taskId)
        if (TextUtils.isEmpty(filePath)) {
            return
        }

        paths.add(filePath)
        PhotoPreview.preview(activity, paths)
    }

    /**
     * Cancels the upload task by its id.
     */
    @JavascriptInterface
    fun deleteImage(itemId: String, taskId: String) {
        Log.i(TAG, "deleteImage")
        UploadManager.getInstance().cancelTask(taskId)
    }

    /**
     * Leaves back navigation to the page's own localHistory object.
     */
    public fun goBack() {
        webView?.loadUrl("javascript:localHistory.goBack()")
    }

    /**
     * The colour string, which may be null, is handed unchanged to the listener on the UI thread.
     */
    @JavascriptInterface
    fun setNavBarBackGround(color: String?) {
        Log.i(TAG, "setNavBarBackGround:" + color)
        runOnUiThread {
            operationListener.onNavBarColor(color)
        }
    }

    fun runOnUiThread(function: () -> Unit) {
        activity.runOnUiThread {
            function()
        }
    }

    /**
     * Unlike setNavBarBackGround, this calls the listener on the thread the script call arrived
     * on.
     */
    @JavascriptInterface
    fun setTitle(title: String?) {
        Log.d(TAG, "setTitle(Javascript) Title:" + title)
        operationListener.onTitle(title)
    }

    /**
     * A false rationale flag leads to the request dialog, and a true one to the settings dialog.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    fun requestPermissionsOrTip() {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showRequestPermissionsTipDialog()
        } else {
            showGotoPermissionsSettingsTipDialog()
        }
    }

    /**
     * Below API 23 this returns without a dialog, so the picker does not open from this path.
     * Otherwise the current rationale flag is saved for onRequestPermissionsResult to compare
     * against.
     */
    fun requestPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }
        lastShouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Log.i(TAG, "requestPermissions:" + ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        showRequestPermissionsTipDialog()
    }

    /**
     * Used for the negative button; dismissing leaves the picker unopened.
     */
    class DismissOnClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface?, i: Int) {
            di?.dismiss()
        }
    }

    /**
     * The title is formatted with the app label. The positive button requests storage permission
     * under REQUEST_CODE_ASK_PERMISSIONS, so the answer returns through
     * onRequestPermissionsResult.
     */
    fun showRequestPermissionsTipDialog() {
        val builder = AlertDialog.Builder(activity)
        var title = activity.getString(R.string.request_permissions_dialog_title)
        title = java.lang.String.format(title, VersionInfo.getAppLabel(activity))
        builder.setTitle(title)

        builder.setMessage(R.string.request_permissions_dialog_message)
        builder.setNegativeButton(R.string.request_permissions_dialog_cancel, DismissOnClickListener())
        builder.setPositiveButton(R.string.request_permissions_dialog_ok, object : DialogInterface.OnClickListener {
            @RequiresApi(api = Build.VERSION_CODES.M)
            override fun onClick(di: DialogInterface?, i: Int) {
                val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                activity.requestPermissions(permissions, REQUEST_CODE_ASK_PERMISSIONS)
            }
        })
        builder.create().show()
    }

    /**
     * Has only a positive button, which opens the app's permission settings; both title and
     * message are formatted with the app label.
     */
    fun showGotoPermissionsSettingsTipDialog() {
        val builder = AlertDialog.Builder(activity)
        var title = activity.getString(R.string.request_permissions_tip_dialog_title)
        title = java.lang.String.format(title, VersionInfo.getAppLabel(activity))
        builder.setTitle(title)

        var message = activity.getString(R.string.request_permissions_tip_dialog_message)
        message = java.lang.String.format(message, VersionInfo.getAppLabel(activity))
        builder.setMessage(message)
        builder.setPositiveButton(R.string.request_permissions_tip_dialog_know) { _, _ ->
            PermissionUtils.openAppPermissionSettings(activity)
        }
        builder.create().show()
    }

    /**
     * The product list reaches the page later through onQueried.
     */
    @JavascriptInterface
    fun loadPayItems() {
        this.operationListener.onLoadPayItems(webView)
    }

    /**
     * Both arguments are passed on as the strings received from the page.
     */
    @JavascriptInterface
    fun buyItem(productId: String, num: String) {
        operationListener.onBuyItem(productId, num, webView)
    }

    /**
     * Handles only an OK picker result with extras; the photos and the item id chosen for the
     * picker come back in those extras.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == PhotoSelector.requestCode && resultCode == Activity.RESULT_OK && data != null && data.extras != null) {
            // A result without photos or item id ends here with no upload.
            val results = data.extras!!.getSerializable("photos") as List<PhotoModel>?
            val itemId = data.extras!!.getString("item_id")

            if (results == null || results.isEmpty() || itemId == null || TextUtils.isEmpty(itemId)) {
                return
            }
            Log.i(TAG, "upload count:" + results.size)
            // The count includes photos whose path is skipped below; three photos with one empty
            // path report 3 but queue only 2 uploads.
            webView?.loadUrl("javascript:UploadImg.checkLimitNum(" + JSONObject.quote(itemId) + ", " + results.size + ")")
            // Both lists grow together, one listener per accepted path in the same order, and are
            // handed to enqueue side by side.
            var sources = ArrayList<String>()
            var listeners = ArrayList<UploadListener>()
            for (photo in results) {
                if (TextUtils.isEmpty(photo.originalPath)) {
                    continue
                }
                sources.add(photo.originalPath)

                val listener = object : UploadListener {
                    override fun onUploadStart(uploadTask: UploadTask, progress: Float) {
                        runOnUiThread {
                            Log.i(TAG, "onStart uploadTask.currentItemId:" + uploadTask.itemId)
                            Log.i(TAG, "onStart uploadTask.tid:" + uploadTask.id)
                            Log.i(TAG, "onStart uploadTask.progress:" + uploadTask.progress)
                            // The start call always reports progress as the string '0'.
                            this@TSHybridJavaScriptHandler.webView?.loadUrl("javascript:UploadImg.showLoading(" + JSONObject.quote(uploadTask.itemId?.toString()) + ", " + JSONObject.quote(uploadTask.id?.toString()) + ", '0')")
                        }
                    }

                    // Progress is read from uploadTask.progress, not from the parameter; 42.5 is
                    // sent as '42.5' and 95.5 as '90.0'.
                    override fun onUploadProgress(uploadTask: UploadTask, progress: Float) {
                        // Reported progress is capped at 90 while the upload is still running
                        var transProgress = uploadTask.progress
                        if (transProgress > 90) {
                            transProgress = 90.0f
                        }
                        runOnUiThread {
                            Log.i(TAG, "onProgress uploadTask.currentItemId:" + uploadTask.itemId)
                            Log.i(TAG, "onProgress uploadTask.tid:" + uploadTask.id)
                            Log.i(TAG, "onProgress uploadTask.progress:" + transProgress)
                            this@TSHybridJavaScriptHandler.webView?.loadUrl("javascript:UploadImg.showLoading(" + JSONObject.quote(uploadTask.itemId?.toString()) + ", " + JSONObject.quote(uploadTask.id?.toString()) + ", '" + transProgress + "')")
                        }
                    }

                    override fun onUploadFinished(uploadTask: UploadTask, result: String) {
                        runOnUiThread {
                            // The result goes through jsonLiteral, so a JSON object result arrives
                            // as an object rather than text.
                            this@TSHybridJavaScriptHandler.webView?.loadUrl("javascript:UploadImg.showResult(" + jsonLiteral(uploadTask.result?.toString()) + ", " + JSONObject.quote(uploadTask.id?.toString()) + ")")
                            Log.i(TAG, "onFinished taskState.result:" + uploadTask.result)
                            Log.i(TAG, "onFinished taskState.currentItemId:" + uploadTask.id)
                        }
                    }

                    override fun onUploadFailure(uploadTask: UploadTask, e: Exception) {
                        runOnUiThread {
                            // A failure calls the same showResult function with a fixed object
                            // whose code is 0 and whose url and item_id are empty, so the page
                            // handles both outcomes on one path.
                            webView?.loadUrl("javascript:UploadImg.showResult({\"code\":0,\"msg\":\"\",\"data\":{\"url\":\"\",\"aid\":0,\"item_id\":\"\"}}, " + JSONObject.quote(uploadTask.id?.toString()) + ")")
                        }
                    }
                }

                listeners.add(listener)
            }
            // All paths for one item are queued in a single call, tagged with the item id.
            UploadManager.getInstance().enqueue(itemId, activity, sources, listeners)
        }
    }

    /**
     * A null error counts as a failure, and null products leave the array empty. Each entry holds
     * the product id, currency code, price taken from priceAmountMicros, and an empty
     * currencySymbol. The array is sent as a quoted JSON string, so the page must parse it. A
     * pending order overrides the state but keeps the list; for example, two products with
     * hasOrder true send '100103' with two entries.
     */
    fun onQueried(error: IGGException?, hasOrder: Boolean, products: List<IGGProduct>?) {
        var productArray = JSONArray()
        var queryState = 0
        if (error?.isNone ?: false) {
            if (products != null) {
                for (product in products) {
                    var productMap = JSONObject()
                    productMap.put("id", product.id)
                    productMap.put("currencyCode", product.currencyCode)
                    productMap.put("price", product.priceAmountMicros)
                    productMap.put("currencySymbol", "")
                    productArray.put(productMap)
                }
            }
            queryState = QUERY_PRODUCTS_SUCCESS
        } else {
            queryState = QUERY_PRODUCTS_FAILED
        }

        if (hasOrder) {
            queryState = HAS_PROCESSING_ORDER
        }
        runOnUiThread {
            Log.i(TAG, "productArray:" + productArray)
            webView?.loadUrl("javascript:Repayment.payItemsLoadCallback('" + queryState + "', " + JSONObject.quote(productArray.toString()) + ")")
        }
    }

    /**
     * Sends the fixed code GATEWAY_FAILED; neither argument is read.
     */
    fun onGatewayFailed(error: IGGException?, repaymentItem: IGGRepaymentItem?) {
        Log.i(TAG, "onGatewayFailed:" + GATEWAY_FAILED)
        runOnUiThread {
            webView?.loadUrl("javascript:Repayment.payFailedCallback('" + GATEWAY_FAILED + "', 'GatewayFailed')")
        }
    }

    fun onTransactionPurchaseFailed(error: IGGException?, repaymentItem: IGGRepaymentItem?) {
        var errorCode = TRANSACTION_PURCHASE_FAILED
        Log.i(TAG, "onTransactionPurchaseFailed(raw code):" + error?.code)
        // Only an occurred error whose code equals "120704" becomes TRANSACTION_PURCHASE_CANCEL;
        // every other failure keeps TRANSACTION_PURCHASE_FAILED.
        if (error!!.isOccurred && TextUtils.equals(error.code, "120704")) {
            errorCode = TRANSACTION_PURCHASE_CANCEL
        }
        Log.i(TAG, "onTransactionPurchaseFailed:" + errorCode)
        runOnUiThread {
            Log.i(TAG, "onTransactionPurchaseFailed:" + errorCode)
            webView?.loadUrl("javascript:Repayment.payFailedCallback('" + errorCode + "', 'Transaction Purchase Failed')")
        }
    }

    /**
     * Success is reported without arguments, and neither parameter is read.
     */
    fun onTransactionPurchaseFinished(error: IGGException?, repaymentItem: IGGRepaymentItem?) {
        Log.i(TAG, "onTransactionPurchaseFinished")
        runOnUiThread {
            webView?.loadUrl("javascript:Repayment.paySuccessCallback()")
        }
    }

    fun onTransactionPurchasePurchasing(error: IGGException?, repaymentItem: IGGRepaymentItem?) {
    }

    fun onTransactionPurchasePurchased(error: IGGException?, repaymentItem: IGGRepaymentItem?) {
    }

    /**
     * Sends the fixed code REPAYMENT_FAILED regardless of the error or item passed in.
     */
    fun onRepaymentFailed(error: IGGException?, repaymentItem: IGGRepaymentItem?) {
        Log.i(TAG, "onRepaymentFailed:" + REPAYMENT_FAILED)
        runOnUiThread {
            webView?.loadUrl("javascript:Repayment.payFailedCallback('" + REPAYMENT_FAILED + "', 'Repayment Failed')")
        }
    }
}
